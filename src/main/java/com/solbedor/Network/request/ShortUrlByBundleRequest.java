/*
 * Asks createShortUrlByBundleId for a short URL by posting storage, device and bundle ids as
 * multipart form fields, then blocks once, without retries, for a SimpleUrlModel. buildFormBuilder
 * returns the builder unbuilt so a subclass can append parts before sending.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.SimpleUrlModel;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class ShortUrlByBundleRequest extends BlockingModelRequest<SimpleUrlModel> {

    private final String deviceId;
    private final String storageId;
    private final int bundleId;

    public ShortUrlByBundleRequest(String deviceId, String storageId, int bundleId) {
        super(SimpleUrlModel.class);

        this.deviceId = deviceId;
        this.storageId = storageId;
        this.bundleId = bundleId;
    }

    @Override
    public retrofit2.Call<SimpleUrlModel> createCall() {
        MultipartBody.Builder builder = buildFormBuilder();

        return getService().createShortUrlByBundleId(builder.build());
    }

    /**
     * Returns a fresh builder on each call, so subclasses add parts without affecting other calls.
     */
    protected MultipartBody.Builder buildFormBuilder() {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.setType(MediaType.parse("multipart/form-data"));
        builder.addFormDataPart("storageID", storageId);
        builder.addFormDataPart("deviceID", deviceId);
        // bundleId is sent as its decimal string, e.g. 42 becomes "42".
        builder.addFormDataPart("bundleID", String.valueOf(bundleId));

        return builder;
    }

    @Override
    public Object getCacheKey() {
        // A fixed key, not per bundle.
        return "ShortUrlByBundleId";
    }
}
