/*
 * Extends the bundle short-URL form with one "urls[]" part per link and sends it to createShortUrl
 * instead.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.SimpleUrlModel;

import okhttp3.MultipartBody;

public class ShortUrlByLinksRequest extends ShortUrlByBundleRequest {

    private final String[] urls;

    public ShortUrlByLinksRequest(String deviceId, String storageId, int bundleId, String[] urls) {
        super(deviceId, storageId, bundleId);

        this.urls = urls;
    }

    private void addUrls(MultipartBody.Builder builder) {
        // Each URL becomes a repeated "urls[]" part in array order; an empty array adds none.
        for (String url: urls) {
            builder.addFormDataPart("urls[]", url);
        }
    }

    @Override
    public retrofit2.Call<SimpleUrlModel> createCall() {
        MultipartBody.Builder builder = buildFormBuilder();

        // URLs go after the storage, device and bundle fields.
        addUrls(builder);

        return getService().createShortUrl(builder.build());
    }

    @Override
    public Object getCacheKey() {
        return "ShortUrlByLinks";
    }
}
