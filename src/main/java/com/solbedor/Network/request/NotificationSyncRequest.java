/*
 * Sends a device id and token to updateNotificationHandle and returns the raw ResponseBody through
 * the base class's synchronous execute path, with its retries.
 */
package com.solbedor.Network.request;

import okhttp3.ResponseBody;

import com.solbedor.Network.SolbeDorApi;

public class NotificationSyncRequest extends BaseRetrofitRequest<ResponseBody> {

    private final String deviceId;
    private final String token;

    public NotificationSyncRequest(String deviceId, String token) {
        super(ResponseBody.class);

        this.deviceId = deviceId;
        this.token = token;
    }

    /**
     * Builds the same call as createCall, but against a service passed in by the caller.
     */
    public retrofit2.Call buildCall(SolbeDorApi apiService) {
        return apiService.updateNotificationHandle(deviceId, token);
    }

    @Override
    public retrofit2.Call createCall() {
        SolbeDorApi api = getService();
        return api.updateNotificationHandle(deviceId, token);
    }

    @Override
    public Object getCacheKey() {
        return "notification.sync";
    }

}
