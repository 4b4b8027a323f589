/*
 * Adapter hooks that an item touch callback calls on drag and swipe, plus a per-position state; an
 * IN_PROGRESS item gets no drag or swipe.
 */
package com.solbedor.Scenes.ImageInterceptor.Utils.Recycler.ItemTouchHelper;

import androidx.recyclerview.widget.RecyclerView;

public interface IItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
    void onItemSwiped(RecyclerView.ViewHolder viewHolder);
    ITEM_STATE getItemState(int position);
    enum ITEM_STATE
    {
        IN_PROGRESS,
        IDLE,
        BLOCKED
    }
}
