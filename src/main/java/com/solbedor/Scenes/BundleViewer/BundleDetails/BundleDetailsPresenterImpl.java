/*
 * Loads one bundle's details from a fixed url and routes the result to the view. loadDetails hands
 * a request, plus a callback bound to this presenter, to the view's executeCached. The callback
 * later calls onDetailsLoaded or onLoadError, which either shows the bundle or shows an error
 * message.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.solbedor.Network.Model.BundleDetailsModel;
import com.solbedor.Network.request.BundleDetailsRequest;

public class BundleDetailsPresenterImpl implements BundleDetailsPresenter {
    private BundleDetailsView view;
    private String url;

    public BundleDetailsPresenterImpl(BundleDetailsView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void onDetailsLoaded(BundleDetailsModel result) {
        // An ID of -1 is treated as an invalid response. The whole model is serialized with Gson
        // into a logged exception together with the url, and the user sees a fixed message
        // instead.
        if (result.getID() != -1) {
            view.showBundle(
                    result.getID(),
                    result.modules,
                    result.zipUrl,
                    result.sharingDisabled);
        } else {
            Crashlytics.logException(new RuntimeException("Invalid BundleDetailsModel object: "
                    + new Gson().toJson(result) + " from url: " + url));
            onLoadError("An error occurred.");
        }
    }

    @Override
    public void loadDetails() {
        BundleDetailsRequest request = new BundleDetailsRequest(url);
        BundleDetailsRequestCallback callback = new BundleDetailsRequestCallback(this);

        view.executeCached(request, callback);
    }

    @Override
    public void onLoadError(String errorMessage) {
        view.showErrorMessage(errorMessage);
    }
}
