/*
 * Calls uploadOcrData with storage and device ids and returns the OcrListModel body from the base
 * class's synchronous execute, which is null on a non-2xx reply.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.OcrListModel;

import retrofit2.Call;

public class OcrDataRequest extends BaseRetrofitRequest<OcrListModel> {

    private String storageId;
    private String deviceId;

    public OcrDataRequest(String storageId, String deviceId) {
        super(OcrListModel.class);

        this.storageId = storageId;
        this.deviceId = deviceId;
    }

    @Override
    public Call<OcrListModel> createCall() {
        Call<OcrListModel> call = getService().uploadOcrData(storageId, deviceId);
        return call;
    }

    @Override
    public Object getCacheKey() {
        // A fixed key shared by all instances.
        return "ocr.data";
    }
}
