/*
 * Turns the result of the storage reset request into calls on SettingsActions. Every outcome first
 * hides the loading dialog. A 400 or a timeout reports a string resource, other errors pass on the
 * message text, and success hands on the new storage ID.
 */
package com.solbedor.Scenes.Settings;

import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.Model.ResetStorageModel;
import com.solbedor.R;
import com.solbedor.Utils.AppInfo;

public class ResetStorageCallback extends ResponseListener<ResetStorageModel> {
    private SettingsActions actions;

    public ResetStorageCallback(SettingsActions actions) {
        this.actions = actions;
    }

    @Override
    public void onBadRequest(String message, Exception exception) {
        actions.hideLoading();
        actions.onCodeReceived(R.string.status_code_400);
    }

    @Override
    public void onTimeout(String message, Exception exception) {
        actions.hideLoading();
        actions.onCodeReceived(R.string.request_timeout);
    }

    @Override
    public void onError(String message, Exception exception) {
        actions.hideLoading();
        actions.onTextReceived(message);
    }

    @Override
    public void onSuccess(ResetStorageModel resetStorageModel) {
        // Set before onStorageReset, which displays AppInfo.userAgentOverride and so needs the new
        // ID to be there already.
        AppInfo.userAgentOverride = resetStorageModel.getStorageID();
        actions.hideLoading();
        actions.onStorageReset(resetStorageModel.getStorageID());
    }
}
