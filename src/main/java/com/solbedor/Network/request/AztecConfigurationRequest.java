/*
 * Fetches a configuration by id through getConfigurationBase64 as an AztecResponseModel, using
 * ModelRequest's enqueue-and-wait flow.
 */
package com.solbedor.Network.request;

import com.solbedor.Network.Model.AztecResponseModel;

public class AztecConfigurationRequest extends ModelRequest<AztecResponseModel> {

    private final String configurationId;

    public AztecConfigurationRequest(String configurationId) {
        super(AztecResponseModel.class);

        this.configurationId = configurationId;
    }

    @Override
    public retrofit2.Call<AztecResponseModel> createCall() {
        retrofit2.Call<AztecResponseModel> call = getService().getConfigurationBase64(configurationId);
        return call;
    }

    @Override
    public Object getCacheKey() {
        // Per-id key, e.g. id "7" gives "aztec.configuration.7", so each configuration is cached
        // separately.
        return "aztec.configuration." + configurationId;
    }

}
