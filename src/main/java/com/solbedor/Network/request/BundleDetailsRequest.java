/*
 * Fetches one bundle's details by id via getBundleDetails, returning a BundleDetailsModel through
 * ModelRequest's wait-for-callback flow.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.BundleDetailsModel;

public class BundleDetailsRequest extends ModelRequest<BundleDetailsModel> {

    private String bundleId;

    public BundleDetailsRequest(String bundleId) {
        super(BundleDetailsModel.class);

        this.bundleId = bundleId;
    }

    @Override
    public retrofit2.Call<BundleDetailsModel> createCall() {
        retrofit2.Call<BundleDetailsModel> call = getService().getBundleDetails(bundleId);
        return call;
    }

    @Override
    public Object getCacheKey() {
        // Per-bundle key, e.g. "bundle.details.42".
        return "bundle.details." + bundleId;
    }
}
