/*
 * Screen operations the settings presenter calls, plus RequestExecutor so that it can run network
 * requests through the view.
 */
package com.solbedor.Scenes.Settings;

import com.solbedor.Utils.Base.RequestExecutor;

public interface SettingsView extends RequestExecutor {
    void showMessage(int msgRes);

    void showStorageId(String storageID);

    void dismissDialog();

    void dismissProgress();

    void onStorageIdChanged(String newStorage);

    String getDeviceId();

    void showErrorResId(int msgRes);

    void showError(String message);
}
