/*
 * Passes swipes on the configuration list to the adapter's onItemSwiped and blocks reordering:
 * onMove returns false and long-press drag is off. The footer row gets no movement flags, so it
 * cannot be swiped.
 */
package com.solbedor.Scenes.ConfigurationSwitcher.Recycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Scenes.ImageInterceptor.Utils.Recycler.ItemTouchHelper.IItemTouchHelperAdapter;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

  private IItemTouchHelperAdapter adapter;

  public ItemTouchCallback(IItemTouchHelperAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
      RecyclerView.ViewHolder viewHolder1) {
    return false;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return false;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    adapter.onItemSwiped(viewHolder);
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return true;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    if (viewHolder instanceof ConfigListRecyclerAdapter.FooterViewHolder) {
      return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
    } else {
      // Other rows get both drag and swipe flags. Swiping them reaches onSwiped, and moves are
      // still refused by onMove.
      return ItemTouchHelper.Callback.makeMovementFlags(3, 48);
    }
  }
}
