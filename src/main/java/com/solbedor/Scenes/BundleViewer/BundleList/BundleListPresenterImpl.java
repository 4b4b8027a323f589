/*
 * Drives paged loading of the bundle list. The first page is requested with the user ID from the
 * mapped-values store and the device ID. Each response stores the next-page URL that later
 * loadNextPage calls follow. Requests run through the view's executeCached, and their callbacks
 * return to the loaded and error methods here, which choose what the view shows. The next-page URL
 * is the only paging state kept, and it survives recreation under the "nextPage" key.
 */
package com.solbedor.Scenes.BundleViewer.BundleList;

import android.os.Bundle;

import com.solbedor.Network.Model.BundleInfoModel;
import com.solbedor.Network.Model.BundleModel;
import com.solbedor.Network.request.BundleListRequest;
import com.solbedor.Network.request.NextBundlesRequest;
import com.solbedor.storage.MappedValuesDatabase;

import java.util.ArrayList;

public class BundleListPresenterImpl implements BundleListPresenter {
    private BundleListView view;
    private MappedValuesDatabase services;
    private String deviceId;
    private String nextPageUrl;

    public BundleListPresenterImpl(BundleListView view, MappedValuesDatabase services, String deviceId) {
        this.view = view;
        this.services = services;
        this.deviceId = deviceId;
    }

    @Override
    public void loadFirstPage() {
        BundleListRequest request = new BundleListRequest(services.getUserId(), deviceId);
        FirstPageCallback callback = new FirstPageCallback(this);

        view.executeCached(request, callback);
    }

    @Override
    public void loadNextPage() {
        // A null or empty next-page URL, whether not loaded yet or not supplied by the last
        // response, sends no request; the view is told there are no more pages instead.
        if (nextPageUrl == null || nextPageUrl.equals("")) {
            view.onNoMorePages();
        } else {
            NextBundlesRequest request = new NextBundlesRequest(nextPageUrl);
            NextPageCallback callback = new NextPageCallback(this);

            view.executeCached(request, callback);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("nextPage", nextPageUrl);
    }

    @Override
    public void onFirstPageLoaded(BundleModel model) {
        if (model != null) {
            nextPageUrl = model.nextPage;
            ArrayList<BundleInfoModel> bundles = model.getBundles();
            // A model whose bundle list is null or empty counts as empty, even though its
            // next-page URL has already been stored above.
            if (bundles != null && bundles.size() > 0) {
                view.showFirstPage(bundles, model.numberOfPages, model.currentPage);
            } else {
                view.showEmptyState();
            }
        } else {
            view.showEmptyState();
        }
    }

    @Override
    public void onFirstPageError(String error) {
        view.showLoadError(error);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        nextPageUrl = savedInstanceState.getString("nextPage");
    }

    @Override
    public void onNextPageLoaded(BundleModel model) {
        if (model != null) {
            nextPageUrl = model.nextPage;
            ArrayList<BundleInfoModel> bundles = model.getBundles();
            view.appendPage(bundles, model.currentPage);
        }
    }

    @Override
    public void onNextPageError(String error) {
        view.showNextPageError(error);
    }
}
