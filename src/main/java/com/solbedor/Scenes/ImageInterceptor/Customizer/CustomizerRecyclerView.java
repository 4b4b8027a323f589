/*
 * Makes a horizontal list snap one item at a time and report which item is current. A fling is
 * replaced by a smooth scroll that centres the next item in the fling's direction, judged from the
 * first and last visible positions taken at that moment. While a drag is in progress, scroll
 * events move the current position to the cached last visible item for rightward movement or the
 * first for leftward, reporting each change once. The scroll state callbacks raise and clear the
 * drag flag, and updatePositions lets the owner reset the cached positions after a jump.
 */
package com.solbedor.Scenes.ImageInterceptor.Customizer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomizerRecyclerView extends RecyclerView
{
    private CustomizerRecyclerView.OnItemChangeListener changeListener;
    /**
     * Set by a drag and cleared on idle; scroll events are ignored while it is false.
     */
    private boolean scrollInProgress = false;
    /**
     * Cached neighbours used by onScrolled; they are refreshed only by fling and updatePositions,
     * not while scrolling.
     */
    private int lastVisiblePosition = 0;
    private int firstVisiblePosition = 0;
    private int currentPosition = 0;
    
    public CustomizerRecyclerView(Context context) {
        super(context);
    }
    
    public CustomizerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomizerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void onScrollStarted(){
        scrollInProgress = true;
        if (changeListener != null)
            this.changeListener.onScrollingChanged(true);
        else
            Log.i("CustomizerRecyclerView", "scrollInProgress: true");
    }
    
    private void onScrollStopped(){
        if (scrollInProgress) {
            scrollInProgress = false;
            if (changeListener != null)
                this.changeListener.onScrollingChanged(false);
            else
                Log.i("CustomizerRecyclerView", "onScrollStopped: currentPosition" +
                        currentPosition + "; scrollInProgress: false");
        }
    }
    
    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Works only with a LinearLayoutManager; any other layout manager fails the cast.
        LinearLayoutManager layout = (LinearLayoutManager) getLayoutManager();
        lastVisiblePosition = layout.findLastVisibleItemPosition();
        firstVisiblePosition = layout.findFirstVisibleItemPosition();
        
        View lastChild = layout.findViewByPosition(lastVisiblePosition);
        View firstChild = layout.findViewByPosition(firstVisiblePosition);
        
        if (lastChild == null || firstChild == null) {
            return false;
        }
        
        // Left offset at which the last visible child would sit centred: for a width of 1000 and a
        // child 800 wide this is 100.
        int midScreen = (getWidth() - lastChild.getWidth()) / 2;
        // Right edge of a centred first child, here 100 + 800 = 900.
        int rightItemWidth = (((getWidth() - firstChild.getWidth()) / 2) + (firstChild.getWidth()));
        
        // For a last child with its left edge at 600, this gives 500; scrolling right by 500 moves
        // it to 100, which centres it.
        int leftChildWidthDiff = lastChild.getLeft() - midScreen;
        int rightChildWidthDiff = rightItemWidth - firstChild.getRight();
        // A positive velocity snaps the next item on the right into place; otherwise the first
        // visible item's right edge is brought to the centred position, for example from 300 to
        // 900 by scrolling -600.
        if (velocityX > 0) {
            this. smoothScrollBy(leftChildWidthDiff, 0);
        } else {
            this.smoothScrollBy(-rightChildWidthDiff, 0);
        }
    
        // With only one item on screen no new item becomes current, so the owner is told the
        // position and the end of scrolling at once.
        if (lastVisiblePosition == firstVisiblePosition && changeListener != null) {
            currentPosition = lastVisiblePosition;
            changeListener.onItemPositionChanged(currentPosition);
            changeListener.onScrollingChanged(false);
        }
        // Returning true reports the fling as handled, so the normal momentum scroll never runs
        // and only the snap scroll moves the list.
        return true;
    }
    
    @Override
    public void onScrollStateChanged(final int state) {
        super.onScrollStateChanged(state);
        
        // Dragging starts a scroll and idle ends it; settling after a fling or a snap changes
        // nothing.
        synchronized (this){
            switch (state){
                case SCROLL_STATE_IDLE:
                    onScrollStopped();
                    break;
                case SCROLL_STATE_DRAGGING:
                    onScrollStarted();
                    break;
                case SCROLL_STATE_SETTLING:
                    break;
            }
        }
        
    }
    
    @Override
    public void onScrolled(int dx, int dy) {
        if (!scrollInProgress)
            return;
        
        // Rightward movement makes the last visible item current and leftward movement makes the
        // first visible item current; the listener hears only real changes, and a zero dx is
        // logged.
        if(dx>0){
            if(currentPosition != lastVisiblePosition){
                currentPosition = lastVisiblePosition;
                if (changeListener != null)
                    changeListener.onItemPositionChanged(currentPosition);
                else
                    Log.i("CustomizerRecyclerView", "onScrolled: RIGHT: "+ lastVisiblePosition);
            }
        }
        else if(dx<0){
            if(currentPosition != firstVisiblePosition){
                currentPosition = firstVisiblePosition;
                if (changeListener != null)
                    changeListener.onItemPositionChanged(currentPosition);
                else
                    Log.i("CustomizerRecyclerView", "onScrolled: LEFT: "
                            + firstVisiblePosition);
            }
        }
        else
            Log.i("CustomizerRecyclerView", "onScrolled: NONE");
    }
    
    public void setOnItemChangeListener(CustomizerRecyclerView.OnItemChangeListener listener){
        this.changeListener = listener;
    }
    
    /**
     * Clamps the neighbours at both ends: position 0 of 3 gives first 0 and last 1, position 2 of
     * 3 gives first 1 and last 2, and a single item gives 0 for both.
     */
    public void updatePositions(int position, int size) {
        this.currentPosition = position;
        if (position != 0)
            this.firstVisiblePosition = position - 1;
        else
            this.firstVisiblePosition = position;
        if (position != size - 1)
            this.lastVisiblePosition = position + 1;
        else
            this.lastVisiblePosition = position;
    }
    
    public interface OnItemChangeListener {
        void onItemPositionChanged(int position);
        void onScrollingChanged(boolean inProgress);
    }
}
