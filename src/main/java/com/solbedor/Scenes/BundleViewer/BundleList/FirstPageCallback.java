/*
 * Forwards the first-page request's outcome to the presenter. On error it prints the exception's
 * stack trace and passes on only the message.
 */
package com.solbedor.Scenes.BundleViewer.BundleList;

import com.solbedor.Network.Model.BundleModel;
import com.solbedor.Network.ResponseListener;

public class FirstPageCallback extends ResponseListener<BundleModel> {
    private BundleListPresenter presenter;

    public FirstPageCallback(BundleListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(String s, Exception e) {
        e.printStackTrace();
        presenter.onFirstPageError(s);
    }

    @Override
    public void onSuccess(BundleModel model) {
        presenter.onFirstPageLoaded(model);
    }
}
