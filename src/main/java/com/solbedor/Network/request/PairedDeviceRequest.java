/*
 * Calls pairDevice with a storage id, device id and device name, returning a ResponseModel that
 * carries the status code.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.ResponseModel;

public class PairedDeviceRequest extends ModelRequest<ResponseModel> {
    private final String storageId;
    private final String deviceId;
    private final String deviceName;

    public PairedDeviceRequest(String storageId, String deviceName, String deviceId) {
        super(ResponseModel.class);

        this.storageId = storageId;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    @Override
    public retrofit2.Call<ResponseModel> createCall() {
        // The argument order differs from the constructor, which takes deviceName before deviceId.
        return getService().pairDevice(storageId, deviceId, deviceName);
    }

    @Override
    public Object getCacheKey() {
        return "paired.device";
    }
}
