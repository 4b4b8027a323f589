/*
 * Lists bundles for a storage and device, filtered by a fixed comma-separated list of statuses.
 * Without a page it calls getBundleList. With a page it calls getBundles and passes the page
 * number in both paging arguments.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.BundleModel;
import com.solbedor.Network.SolbeDorApi;

public class BundleListRequest extends ModelRequest<BundleModel> {

    private final String storageId;
    private final String deviceId;
    /**
     * null selects the unpaged endpoint in buildCall.
     */
    private Integer page = null;

    public BundleListRequest(String storageId, String deviceId) {
        super(BundleModel.class);

        this.storageId = storageId;
        this.deviceId = deviceId;
        page = null;
    }

    public BundleListRequest(String storageId, String deviceId, int page) {
        super(BundleModel.class);

        this.storageId = storageId;
        this.deviceId = deviceId;
        this.page = page;
    }

    public retrofit2.Call buildCall(SolbeDorApi apiService) {
        if (page == null) {
            return apiService.getBundleList(storageId, deviceId, "ReadyToProcess, ImageProcessed, Processed");
        } else {
            return apiService.getBundles(storageId, deviceId, "ReadyToProcess, ImageProcessed, Processed", page, page);
        }
    }

    @Override
    public retrofit2.Call<BundleModel> createCall() {
        // buildCall returns a raw Call, so this cast is unchecked.
        return (retrofit2.Call<BundleModel>) buildCall(getService());
    }

    @Override
    public Object getCacheKey() {
        // The same key for every storage, device and page.
        return "bundle.list";
    }
}
