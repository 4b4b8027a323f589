/*
 * Connects RecyclerView's ItemTouchHelper to an IItemTouchHelperAdapter. Long-press drags report
 * their from and to positions to onItemMove, swipes hand the holder to onItemSwiped, and
 * getMovementFlags decides per holder what is allowed. Footer holders can only be swiped up, and
 * only when dragEnabled was set in the constructor; items the adapter marks IN_PROGRESS are
 * frozen; all others drag toward start or end and swipe up. Holders that implement
 * ItemTouchViewHolder are told when a gesture selects them, when a swipe starts and when the
 * gesture ends.
 */
package com.solbedor.Scenes.ImageInterceptor.Utils.Recycler.ItemTouchHelper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Scenes.ImageInterceptor.preview.adapter.ImageListAdapter;

public class ItemTouchCallback extends ItemTouchHelper.Callback
{
    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it false,
     * which makes the footer immovable.
     */
    private boolean dragEnabled;
    private IItemTouchHelperAdapter adapter;

    public ItemTouchCallback(IItemTouchHelperAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        adapter.onItemSwiped (viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Returning true tells ItemTouchHelper the move was taken, so dragging carries on from the
        // new slot.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // The footer is checked first, so it is never passed to the adapter's state lookup.
        if(viewHolder instanceof ImageListAdapter.FooterViewHolder)
        {
            // Although named for drag, this value is passed as the swipe argument, so the footer
            // can be swiped up but never dragged.
            final int dragFlags = dragEnabled ? ItemTouchHelper.UP : 0;
            return ItemTouchHelper.Callback.makeMovementFlags(0, dragFlags);
        }

        // The NO_POSITION guard keeps a holder that is unbound or being removed out of the adapter
        // lookup.
        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION && adapter.getItemState
                (viewHolder.getAdapterPosition()) == IItemTouchHelperAdapter.ITEM_STATE.IN_PROGRESS)
        {
            // Zero flags block both drag and swipe while the item is in progress.
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }

        // Drag is allowed toward start or end, and swipe only upward.
        final int dragFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        final int swipeFlags = ItemTouchHelper.UP;

        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    public ItemTouchCallback(IItemTouchHelperAdapter adapter, boolean dragEnabled)
    {
        super();
        this.adapter = adapter;
        this.dragEnabled = dragEnabled;
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        // The idle state is skipped because the end of a gesture is handled in clearView; a swipe
        // sends onItemSelected and then onSwipeStart, while a drag sends only onItemSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            final ItemTouchViewHolder itemTouchHelperViewHolder = (ItemTouchViewHolder) viewHolder;
            if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                itemTouchHelperViewHolder.onItemSelected();
                itemTouchHelperViewHolder.onSwipeStart();
            } else {
                itemTouchHelperViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // Runs once a gesture and its animation finish, giving the holder its onItemClear call
        // after the base cleanup.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemTouchHelperViewHolder = (ItemTouchViewHolder) viewHolder;
            itemTouchHelperViewHolder.onItemClear();
        }
    }

}
