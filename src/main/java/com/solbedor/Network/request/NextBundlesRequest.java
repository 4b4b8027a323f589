/*
 * Passes the constructor argument to getBundleByUrl and returns the resulting BundleModel through
 * ModelRequest's flow.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.BundleModel;

public class NextBundlesRequest extends ModelRequest<BundleModel> {

    private String storageId;

    public NextBundlesRequest(String storageId) {
        super(BundleModel.class);

        this.storageId = storageId;
    }

    @Override
    public retrofit2.Call<BundleModel> createCall() {
        retrofit2.Call<BundleModel> call = getService().getBundleByUrl(storageId);
        return call;
    }

    @Override
    public Object getCacheKey() {
        // A fixed key shared by every instance.
        return "next.bundles";
    }
}
