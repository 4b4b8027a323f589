/*
 * Requests the default ConfigurationModel for a device via getDefaultConfiguration and waits for
 * the callback in ModelRequest.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.SolbeDorApi;

public class PairDefaultRequest extends ModelRequest<ConfigurationModel> {
    private final String deviceId;

    public PairDefaultRequest(String deviceId) {
        super(ConfigurationModel.class);

        this.deviceId = deviceId;
    }

    /**
     * Builds the same call as createCall, but against a given service instance instead of the
     * spice-provided one.
     */
    public retrofit2.Call<ConfigurationModel> buildCall(SolbeDorApi apiService) {
        return apiService.getDefaultConfiguration(deviceId);
    }

    @Override
    public retrofit2.Call<ConfigurationModel> createCall() {
        SolbeDorApi api = getService();
        return api.getDefaultConfiguration(deviceId);
    }

    @Override
    public Object getCacheKey() {
        // A fixed key, not per device.
        return "pair.default";
    }
}
