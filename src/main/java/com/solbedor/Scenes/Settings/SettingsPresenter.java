/*
 * Handles the settings screen's two storage actions and keeps local storage data in step with the
 * answers. requestNewUid sends a PairDefaultRequest and resetStorage sends a ResetStorageRequest;
 * both are keyed by the view's device ID, run through the view, and get this presenter as their
 * callback's listener. Results update the configuration database, the stored user ID and the
 * process-wide AppInfo.userAgentOverride, then refresh the view.
 */
package com.solbedor.Scenes.Settings;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.request.PairDefaultRequest;
import com.solbedor.Network.request.ResetStorageRequest;
import com.solbedor.R;
import com.solbedor.Scenes.home.tabitem.Menu.callbacks.ConfigurationBlockedCallback;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.MappedValuesDatabase;

import java.util.List;

public class SettingsPresenter implements SettingsActions {
    private SettingsView view;
    private ConfigurationDatabase configStore;
    private MappedValuesDatabase storageIdStore;
    /**
     * Holds the most recent configuration callback; each requestNewUid replaces it.
     */
    private ResponseListener<ConfigurationModel> configCallback;
    private ConfigurationPrefs syncPreferences;

    public SettingsPresenter(SettingsView view, ConfigurationDatabase configDB, MappedValuesDatabase storageIdStore, ConfigurationPrefs syncPreferences) {
        this.view = view;
        this.configStore = configDB;
        this.storageIdStore = storageIdStore;
        this.syncPreferences = syncPreferences;
    }

    @Override
    public void hideLoading() {
        view.dismissDialog();
    }

    @Override
    public void resetStorage() {
        ResetStorageRequest req = new ResetStorageRequest(view.getDeviceId());
        // Results come back through ResetStorageCallback, which hides the dialog and then either
        // reports an error or calls onStorageReset.
        view.executeRetrofit(req, new ResetStorageCallback(this));
    }

    @Override
    public void requestNewUid() {
        configCallback = new ConfigurationBlockedCallback(this);
        PairDefaultRequest request = new PairDefaultRequest(view.getDeviceId());
        view.executeCached(request, configCallback);
    }

    @Override
    public void onConfigurationReceived(ConfigurationModel configuration) {
        // Replaces every stored configuration with the received one so that only it remains; the
        // global ID is set before showStorageId reads it.
        configStore.clearConfigurations();
        configStore.insertConfiguration(configuration);
        storageIdStore.setUserId(configuration.storageID);
        AppInfo.userAgentOverride = configuration.storageID;
        view.showStorageId(AppInfo.userAgentOverride);
        view.dismissProgress();
    }

    @Override
    public void onStorageReset(String newStorageID) {
        storageIdStore.setUserId(newStorageID);

        List<ConfigurationModel> configs = configStore.getConfigurations();
        ConfigurationModel updatedConfig;
        // Rewrites storageID on every stored configuration. With two stored, both get the new ID
        // through two updateConfiguration calls; an empty list changes nothing.
        for (int i = 0; i < configs.size(); i++) {
            updatedConfig = configs.get(i);
            updatedConfig.storageID = newStorageID;
            configStore.updateConfiguration(updatedConfig);
        }
        // syncPreferences may be null, and then the refresh flag is left as it is.
        if (syncPreferences != null) {
            syncPreferences.setRefreshConfiguration(false);
        }

        view.showMessage(R.string.settings_reset_positive_msg);
        // Displays AppInfo.userAgentOverride, which ResetStorageCallback set to newStorageID
        // before calling here.
        view.showStorageId(AppInfo.userAgentOverride);
        view.onStorageIdChanged(newStorageID);
    }

    @Override
    public void onCodeReceived(int code) {
        view.showErrorResId(code);
    }

    @Override
    public void onTextReceived(String text) {
        view.showError(text);
    }

    @Override
    public void onFlagReceived(boolean isFlag) {

    }

    @Override
    public void onEmpty() {

    }
}
