/*
 * Declares the splash presenter's operations: fetching a new or cached configuration, delayed
 * navigation, status and error text, and the retry flag. It also takes network response callbacks
 * through ResponseListener.
 */
package com.solbedor.Scenes.Splash;

import com.solbedor.Network.Response.ResponseListener;

public interface SplashPresenter extends ResponseListener {

    void fetchConfiguration();

    void showForceUpdate();

    boolean hasCachedConfigurations();

    void loadCachedConfiguration();

    void retryLater();

    void openIntro();

    void scheduleDelayedNavigation();

    void onConfigurationLoaded();

    void showErrorCode(int code);

    void showLoadingLabel(int resource);

    void showMessage(String message);

    void setBlocked(boolean flag);
}
