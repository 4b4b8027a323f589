/*
 * Contract for loading a bundle's details and receiving the success or failure result.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails;

import com.solbedor.Network.Model.BundleDetailsModel;

public interface BundleDetailsPresenter {
    void onDetailsLoaded(BundleDetailsModel result);
    void onLoadError(String errorMessage);

    void loadDetails();
}
