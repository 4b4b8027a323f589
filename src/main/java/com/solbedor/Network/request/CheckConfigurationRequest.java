/*
 * Sends a configuration id, storage id and token to checkConfiguration and returns the resulting
 * ConfigurationModel through ModelRequest.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.SolbeDorApi;

public class CheckConfigurationRequest extends ModelRequest<ConfigurationModel> {
    private final String storageId;
    private final String token;
    private final String configurationId;

    public CheckConfigurationRequest(String storageId, String configurationId, String token) {
        super(ConfigurationModel.class);

        this.storageId = storageId;
        this.configurationId = configurationId;
        this.token = token;
    }

    public retrofit2.Call buildCall(SolbeDorApi apiService) {
        // The argument order differs from the constructor: configurationId comes first here.
        return apiService.checkConfiguration(configurationId, storageId, token);
    }

    @Override
    public retrofit2.Call<ConfigurationModel> createCall() {
        return (retrofit2.Call<ConfigurationModel>) buildCall(getService());
    }

    @Override
    public Object getCacheKey() {
        // Keyed per configuration, e.g. "check.configuration.12"; the storage and token are not
        // part of the key.
        return "check.configuration." + configurationId;
    }
}
