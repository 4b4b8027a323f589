/*
 * Pairs each load request with its success and error callbacks, for the first page and the next
 * page, and saves and restores paging state across recreation.
 */
package com.solbedor.Scenes.BundleViewer.BundleList;

import android.os.Bundle;

import com.solbedor.Network.Model.BundleModel;

public interface BundleListPresenter {
    void loadFirstPage();
    void onFirstPageLoaded(BundleModel model);
    void onFirstPageError(String error);

    void loadNextPage();
    void onNextPageLoaded(BundleModel model);
    void onNextPageError(String error);

    void onSaveInstanceState(Bundle outState);
    void restoreState(Bundle savedInstanceState);
}
