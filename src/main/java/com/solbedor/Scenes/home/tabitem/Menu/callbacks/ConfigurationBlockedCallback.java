/*
 * Turns the outcome of a configuration request into calls on a ResponseListener. A received
 * configuration is passed on, each known failure is reported as a string resource code, and any
 * other error forwards its raw message. A 403 also raises the flag with true, and a 410 also calls
 * onEmpty, each after its code is reported.
 */
package com.solbedor.Scenes.home.tabitem.Menu.callbacks;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Response.ResponseListener;
import com.solbedor.R;

public class ConfigurationBlockedCallback extends com.solbedor.Network.ResponseListener<ConfigurationModel> {

    /**
     * Receives every outcome of this request; it is set once in the constructor and never
     * reassigned.
     */
    private ResponseListener listener;

    public ConfigurationBlockedCallback(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ConfigurationModel configurationReceived) {
        listener.onConfigurationReceived(configurationReceived);
    }

    @Override
    public void onBadRequest(String errorMessage, Exception exception) {
        listener.onCodeReceived(R.string.status_code_400);
    }

    @Override
    public void onForbidden(String errorMessage, Exception exception) {
        listener.onCodeReceived(R.string.status_code_403);
        listener.onFlagReceived(true);
    }

    @Override
    public void onGone(String errorMessage, Exception exception) {
        listener.onCodeReceived(R.string.status_code_410);
        listener.onEmpty();
    }

    @Override
    public void onTimeout(String errorMessage, Exception exception) {
        listener.onCodeReceived(R.string.request_timeout);
    }

    @Override
    public void onError(String errorMessage, Exception exception) {
        listener.onTextReceived(errorMessage);
    }
}
