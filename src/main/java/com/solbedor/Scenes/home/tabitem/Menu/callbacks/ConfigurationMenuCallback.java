/*
 * Routes configuration request outcomes straight into the menu presenter. Success hands over the
 * configuration, and no content lowers the flag with false. A 403 shows a blocked alert and raises
 * the flag with true, and a 410 empties the menu and then shows a deleted alert. Timeouts report a
 * fixed resource, other errors forward their raw message, and bad requests prefer the server's
 * message.
 */
package com.solbedor.Scenes.home.tabitem.Menu.callbacks;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.R;
import com.solbedor.Scenes.home.tabitem.Menu.MenuPresenter;

public class ConfigurationMenuCallback extends com.solbedor.Network.ResponseListener<ConfigurationModel> {
    private MenuPresenter menu;

    public ConfigurationMenuCallback(MenuPresenter menu) {
        this.menu = menu;
    }

    @Override
    public void onSuccess(ConfigurationModel configurationReceived) {
        menu.onConfigurationReceived(configurationReceived);
    }

    @Override
    public void onNoContent() {
        menu.onFlagReceived(false);
    }

    @Override
    public void onForbidden(String errorMessage, Exception exception)
    {
        menu.showAlertMessageResource(R.string.configuration_blocked);
        menu.onFlagReceived(true);
    }

    @Override
    public void onGone(String errorMessage, Exception exception)
    {
        menu.onEmpty();
        menu.showAlertMessageResource(R.string.configuration_deleted);
    }

    @Override
    public void onTimeout(String errorMessage, Exception exception)
    {
        menu.onCodeReceived(R.string.request_timeout);
    }

    @Override
    public void onError(String errorMessage, Exception exception) {
        menu.onTextReceived(errorMessage);
    }

    @Override
    public void onBadRequest(String errorMessage, Exception exception)
    {
        // A non-empty server message is shown as text; null or "" falls back to the generic
        // status_code_400 resource.
        if (errorMessage != null && !errorMessage.equals(""))
        {
            menu.onTextReceived(errorMessage);
        }
        else
        {
            menu.onCodeReceived(R.string.status_code_400);
        }
    }
}
