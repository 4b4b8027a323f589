package com.solbedor.Utils;

import android.content.Context;

import com.solbedor.Utils.Base.PreferenceStore;

/**
 * Which configuration is current and whether it was checked with the server in this session.
 * Until a configuration is chosen the current id is "0".
 */
public class ConfigurationPrefs extends PreferenceStore {

    public ConfigurationPrefs(Context context) {
        super(context, "configurationPrefs");
    }

    public boolean isRefreshConfiguration() {
        return getBoolean("refreshConfiguration", false);
    }

    public void setRefreshConfiguration(boolean value) {
        setBoolean("refreshConfiguration", value);
    }

    public boolean isNewConfiguration() {
        return getBoolean("newConfiguration", false);
    }

    public void setNewConfiguration(boolean value) {
        setBoolean("newConfiguration", value);
    }

    public String getNewConfigurationId() {
        return getString("newConfigurationId", "0");
    }

    public void setNewConfigurationId(String id) {
        setString("newConfigurationId", id);
    }

    public boolean isJustSwitched() {
        return getBoolean("justSwitched", false);
    }

    public void setJustSwitched(boolean value) {
        setBoolean("justSwitched", value);
    }
}
