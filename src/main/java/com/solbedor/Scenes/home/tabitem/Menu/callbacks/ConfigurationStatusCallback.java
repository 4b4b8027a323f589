/*
 * Forwards configuration request outcomes to a ResponseListener without raising any flag or
 * emptying anything, unlike the blocked-configuration callback. Success passes the configuration
 * on. Bad request and forbidden prefer the server's own message and fall back to the 400 or 403
 * string resource. Gone and timeout always report fixed resources, and any other error forwards
 * its raw message.
 */
package com.solbedor.Scenes.home.tabitem.Menu.callbacks;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Response.ResponseListener;
import com.solbedor.R;

public class ConfigurationStatusCallback extends com.solbedor.Network.ResponseListener<ConfigurationModel> {

    private ResponseListener listener;

    public ConfigurationStatusCallback(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ConfigurationModel configurationReceived) {
        listener.onConfigurationReceived(configurationReceived);
    }

    @Override
    public void onBadRequest(String errorMessage, Exception exception)
    {
        if (errorMessage != null && !errorMessage.equals(""))
        {
            listener.onTextReceived(errorMessage);
        }
        else
        {
            listener.onCodeReceived(R.string.status_code_400);
        }
    }

    @Override
    public void onForbidden(String errorMessage, Exception exception) {
        // Same rule as onBadRequest: the server message wins unless it is null or empty, so ""
        // yields status_code_403.
        if (errorMessage != null && !errorMessage.equals(""))
        {
            listener.onTextReceived(errorMessage);
        }
        else
        {
            listener.onCodeReceived(R.string.status_code_403);
        }
    }

    @Override
    public void onGone(String errorMessage, Exception exception)
    {
        listener.onCodeReceived(R.string.status_code_410);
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
