/*
 * Calls loadNextPage when the list scrolls to within prefetchCount (3) items of its end. This
 * happens only after a touch-driven scroll has set scrolledIdle, and only while startPage is below
 * visibleThreshold. The loading flag blocks further calls until resetLoading runs, so each page is
 * requested once.
 */
package com.solbedor.Utils.Base;

import android.widget.AbsListView;

/**
 * Scroll listener that asks for the next page when the end of the list comes near.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener{

    private boolean loading = false;
    private int visibleThreshold;
    private boolean scrolledIdle = false;
    private int prefetchCount = 3;
    private int startPage = 1;

    public abstract void loadNextPage();

    public void resetLoading() {
        loading = false;
    }

    public void setVisibleThreshold(int threshold) {
        this.visibleThreshold = threshold;
    }

    public void resetScrolledIdle() {
        scrolledIdle = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Worked case: 20 items, 8 visible, first visible 9 gives 20 - 8 = 12 <= 9 + 3 = 12, so a
        // load starts; at first visible 8 it does not.
        if (scrolledIdle && !loading && startPage < visibleThreshold && (totalItemCount - visibleItemCount) <= (firstVisibleItem + prefetchCount)) {
            loading = true;
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            scrolledIdle = true;
        }
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }
}
