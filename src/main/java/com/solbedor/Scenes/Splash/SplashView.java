/*
 * Lists what the splash presenter needs from its screen: status and error text, delayed
 * navigation, connectivity and retry settings, the force-update display, and the configuration key
 * and device-based request ID. It also executes requests.
 */
package com.solbedor.Scenes.Splash;

import com.solbedor.Scenes.Intro.NextLaunchPrefs;
import com.solbedor.Utils.Base.RequestExecutor;

public interface SplashView extends RequestExecutor {

    void delayedNavigate(int ms);

    void showLoadingMessage(int message);

    void showErrorMessage(String message);

    void showErrorMessageResource(int message);

    void registerConnectivityListener();

    void setRetryEnabled(boolean value);

    NextLaunchPrefs createIntroPresenter();

    void showForceUpdate();

    String getConfigurationKey();

    String getRequestId();
}
