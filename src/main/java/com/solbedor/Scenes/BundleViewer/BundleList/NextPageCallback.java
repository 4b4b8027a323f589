/*
 * Forwards the next-page request's outcome to the presenter, passing the model on success and only
 * the error message on failure, with no logging.
 */
package com.solbedor.Scenes.BundleViewer.BundleList;

import com.solbedor.Network.Model.BundleModel;
import com.solbedor.Network.ResponseListener;

public class NextPageCallback
        extends ResponseListener<BundleModel> {
    private BundleListPresenter presenter;

    public NextPageCallback(BundleListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(String s, Exception e) {
        presenter.onNextPageError(s);
    }

    @Override
    public void onSuccess(BundleModel model) {
        presenter.onNextPageLoaded(model);
    }
}
