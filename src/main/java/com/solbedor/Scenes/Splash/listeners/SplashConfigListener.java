/*
 * Turns each outcome of a configuration request into calls on the SplashPresenter, so each
 * ResponseListener callback picks what the splash screen shows and what it does next. Both success
 * callbacks store the configuration, block, show the 200 label and schedule navigation. 403 and
 * 410 show their code, unblock and still schedule navigation, and 403 also raises the flag first.
 * 204 unblocks, clears the flag and retries later. A timeout opens the intro, and a missing
 * network shows the message and reports the configuration as loaded.
 */
package com.solbedor.Scenes.Splash.listeners;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.R;
import com.solbedor.Scenes.Splash.SplashPresenter;

public class SplashConfigListener extends ResponseListener<ConfigurationModel> {
    /**
     * Presenter that receives every callback; it is set once in the constructor.
     */
    private SplashPresenter splash;

    public SplashConfigListener(SplashPresenter splash) {
        this.splash = splash;
    }

    @Override
    public void onStorageFailure(String data, Exception ex) {
        // A storage failure goes straight to the force-update screen, with no message or retry.
        splash.showForceUpdate();
    }

    @Override
    public void onOk(ConfigurationModel response) {
        splash.onConfigurationReceived(response);
        // Blocked is set after the configuration is handed over and before navigation is
        // scheduled, the reverse of the error paths, which unblock.
        splash.setBlocked(true);
        splash.showLoadingLabel(R.string.status_code_200);
        splash.scheduleDelayedNavigation();
    }

    @Override
    public void onError(String error, Exception ex) {
        splash.showMessage(error);
    }

    @Override
    public void onBadRequest(String data, Exception ex) {
        splash.showErrorCode(R.string.status_code_400);
    }

    @Override
    public void onForbidden(String data, Exception ex) {
        splash.showErrorCode(R.string.status_code_403);
        // The flag is set before unblocking, so it is already true when the delayed navigation
        // runs.
        splash.onFlagReceived(true);
        splash.setBlocked(false);
        splash.scheduleDelayedNavigation();
    }

    @Override
    public void onGone(String data, Exception ex) {
        splash.showErrorCode(R.string.status_code_410);
        splash.setBlocked(false);
        splash.scheduleDelayedNavigation();
    }

    @Override
    public void onNoNetwork(String data, Exception ex) {
        splash.showMessage(data);
        splash.onConfigurationLoaded();
    }

    @Override
    public void onTimeout(String data, Exception ex) {
        splash.showErrorCode(R.string.request_timeout);
        splash.openIntro();
    }

    @Override
    public void onSuccess(ConfigurationModel response) {
        splash.onConfigurationReceived(response);
        splash.setBlocked(true);
        splash.showLoadingLabel(R.string.status_code_200);
        splash.scheduleDelayedNavigation();
    }

    @Override
    public void onNoContent() {
        splash.showLoadingLabel(R.string.status_code_204_configuration);
        splash.setBlocked(false);
        splash.onFlagReceived(false);
        // The only path that calls retryLater instead of scheduling navigation.
        splash.retryLater();
    }
}
