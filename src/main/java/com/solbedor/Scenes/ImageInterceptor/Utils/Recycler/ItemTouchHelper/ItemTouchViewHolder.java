/*
 * Holder notifications for gesture selection, swipe start and gesture end.
 */
package com.solbedor.Scenes.ImageInterceptor.Utils.Recycler.ItemTouchHelper;

public interface ItemTouchViewHolder
{
	void onItemSelected();
	void onItemClear();
	void onSwipeStart();
}
