/*
 * Adapts the network ResponseListener to the presenter: a successful BundleDetailsModel goes to
 * onDetailsLoaded and an error message goes to onLoadError.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails;

import com.solbedor.Network.Model.BundleDetailsModel;
import com.solbedor.Network.ResponseListener;

public class BundleDetailsRequestCallback extends ResponseListener<BundleDetailsModel> {
    private BundleDetailsPresenter presenter;

    public BundleDetailsRequestCallback(BundleDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(String errorMessage, Exception e) {
        presenter.onLoadError(errorMessage);
    }

    @Override
    public void onSuccess(BundleDetailsModel result) {
        presenter.onDetailsLoaded(result);
    }
}
