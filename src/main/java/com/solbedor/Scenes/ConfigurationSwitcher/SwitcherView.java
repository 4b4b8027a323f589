/*
 * Contract through which the presenter drives the switcher screen: progress, messages and error
 * alerts, list updates, logo display, prompts for user info, and login and session data. The
 * presenter calls executeCached and executeRetrofit on the view without their being declared here,
 * so they come through RequestExecutor. getUserSettings supplies the device id used in every
 * switch and upload request, and isLoggedIn selects the branch in handleLoadedConfiguration.
 */
package com.solbedor.Scenes.ConfigurationSwitcher;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Utils.Base.RequestExecutor;
import com.solbedor.Utils.DeviceIdProvider;

public interface SwitcherView extends RequestExecutor {
    void navigateToConfiguration(String newConfigId);
    void removeBlockedReason(String configurationId);
    void hideView(View v);
    Context getApplicationContext();
    void showToast(String toastMsg);
    DeviceIdProvider getUserSettings();
    void showMessageResource(int id);
    void showErrorResource(int id, Exception e);
    void showServerError(String msg, Exception e);
    void showFailure(String msg, Exception e);
    void showNotice(String msg);
    void showWarning(String msg);
    void resetThumbnail(ImageView view);
    void showConfigurationLogo(ImageView logo, ProgressBar progress, View photoPh, String imagePath, String thumbnailPath);
    void setLogoPath(String path);
    void promptUserInfo(ConfigurationModel configuration, ConfigurationModel.UserInfo userInfo);
    void addConfigurationToList(ConfigurationModel configuration);
    void showSwitchProgress();
    void showUploadProgress();
    void refreshConfigurationList();
    void showResourceErrorAlert(int resId, Exception e);
    void showResourceMessage(int resId, String msg);
    boolean isLoggedIn();
    void setCurrentConfigId(String id);
    String getSessionId();
    int getResourceString(int id);
    String getAuthToken();
    void showConfiguration(ConfigurationModel config);
}
