/*
 * Handles the response to a default-configuration request, overriding six ResponseListener
 * callbacks; any other outcome falls to the inherited handling. It differs from
 * SplashConfigListener in three ways: success never touches the blocked state and shows a separate
 * default 200 label. A timeout only shows the error and does not open the intro. For 403 it
 * unblocks before raising the flag.
 */
package com.solbedor.Scenes.Splash.listeners;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.R;
import com.solbedor.Scenes.Splash.SplashPresenter;

public class SplashDefaultConfigListener extends ResponseListener<ConfigurationModel> {
    private SplashPresenter splash;

    public SplashDefaultConfigListener(SplashPresenter splash) {
        this.splash = splash;
    }

    @Override
    public void onBadRequest(String data, Exception ex) {
        splash.showErrorCode(R.string.status_code_400);
    }

    @Override
    public void onForbidden(String data, Exception ex) {
        splash.showErrorCode(R.string.status_code_403);
        splash.setBlocked(false);
        splash.onFlagReceived(true);
        splash.scheduleDelayedNavigation();
    }

    @Override
    public void onGone(String data, Exception ex) {
        splash.showErrorCode(R.string.status_code_410);
        splash.setBlocked(false);
        splash.scheduleDelayedNavigation();
    }

    @Override
    public void onTimeout(String data, Exception ex) {
        // Unlike the main configuration listener, nothing is opened and nothing is scheduled after
        // a timeout.
        splash.showErrorCode(R.string.request_timeout);
    }

    @Override
    public void onError(String data, Exception ex) {
        splash.showMessage(data);
    }

    @Override
    public void onSuccess(ConfigurationModel response) {
        splash.onConfigurationReceived(response);
        splash.showLoadingLabel(R.string.status_code_200_default);
        // Navigation is scheduled without setBlocked, so the blocked state stays as it was before
        // this request.
        splash.scheduleDelayedNavigation();
    }

}
