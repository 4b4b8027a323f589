/*
 * Requests a custom configuration for a device through getCustomConfiguration, sending the
 * configuration id and the enabled flag, and returns a ConfigurationModel.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.ConfigurationModel;

public class PairedCustomRequest extends ModelRequest<ConfigurationModel> {
    private final String deviceId;
    private final String configurationId;
    private final boolean enabled;

    public PairedCustomRequest(String deviceId, String configurationId, boolean enabled) {
        super(ConfigurationModel.class);

        this.deviceId = deviceId;
        this.configurationId = configurationId;
        this.enabled = enabled;
    }

    @Override
    public retrofit2.Call<ConfigurationModel> createCall() {
        return getService().getCustomConfiguration(deviceId, configurationId, enabled);
    }

    @Override
    public Object getCacheKey() {
        // A fixed key: device, configuration and flag are not part of it, so all instances share
        // one cache entry.
        return "paired.custom";
    }
}
