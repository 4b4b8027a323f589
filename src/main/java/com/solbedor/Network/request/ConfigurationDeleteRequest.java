/*
 * Calls deleteUserConfiguration for a storage and configuration id and returns a plain
 * ResponseModel whose statusCode reports the outcome.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.ResponseModel;

public class ConfigurationDeleteRequest extends ModelRequest<ResponseModel> {
    private final String storageId;
    private final String configurationId;

    public ConfigurationDeleteRequest(String storageId, String configurationId) {
        super(ResponseModel.class);

        this.storageId = storageId;
        this.configurationId = configurationId;
    }

    @Override
    public retrofit2.Call<ResponseModel> createCall() {
        return getService().deleteUserConfiguration(storageId, configurationId);
    }

    @Override
    public Object getCacheKey() {
        // A fixed key shared by all deletions, whatever the ids.
        return "configuration.delete";
    }
}
