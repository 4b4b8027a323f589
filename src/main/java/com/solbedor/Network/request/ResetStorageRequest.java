/*
 * Calls getStorage for a storage id and returns the ResetStorageModel body through the base
 * class's synchronous execute, with its retries.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.ResetStorageModel;

public class ResetStorageRequest extends BaseRetrofitRequest<ResetStorageModel> {

    private String storageId;

    public ResetStorageRequest(String storageId) {
        super(ResetStorageModel.class);

        this.storageId = storageId;
    }

    @Override
    public retrofit2.Call<ResetStorageModel> createCall() {
        retrofit2.Call<ResetStorageModel> call = getService().getStorage(storageId);
        return call;
    }

    @Override
    public Object getCacheKey() {
        // A fixed key shared by all storages.
        return "reset.storage";
    }
}
