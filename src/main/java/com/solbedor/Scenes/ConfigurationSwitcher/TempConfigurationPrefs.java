/*
 * Keeps a single ConfigurationModel as JSON under one key in the "configurationSwitcherPrefs"
 * store, so a configuration can be held temporarily between steps. Saving overwrites the previous
 * value. Loading returns null when nothing is stored. Clearing writes an empty string, which load
 * treats as nothing stored.
 */
package com.solbedor.Scenes.ConfigurationSwitcher;

import android.content.Context;

import com.google.gson.Gson;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Utils.Base.PreferenceStore;

public class TempConfigurationPrefs extends PreferenceStore {

    final static String KEY_TEMP_CONFIGURATION = "TEMP_CONFIGURATION";

    public TempConfigurationPrefs(Context context) {
        super(context, "configurationSwitcherPrefs");
    }

    public void saveTempConfiguration(ConfigurationModel configuration) {
        Gson gson = new Gson();
        String configurationJson = gson.toJson(configuration);

        setString(KEY_TEMP_CONFIGURATION, configurationJson);
    }

    public ConfigurationModel loadTempConfiguration() {
        // An empty string, the default and the cleared value alike, means no configuration is
        // stored.
        String configurationJson = getString(KEY_TEMP_CONFIGURATION, "");

        if (configurationJson.length() > 0) {
            Gson gson = new Gson();
            ConfigurationModel configuration = null;
            try { configuration = gson.fromJson(configurationJson, ConfigurationModel.class); }
            catch (Exception e) {
                // Unparseable JSON is wiped so later loads return null immediately instead of
                // failing again.
                clearTempConfiguration();
                configuration = null;
            }
            return configuration;
        } else {
            return null;
        }
    }

    public void clearTempConfiguration() {
        setString(KEY_TEMP_CONFIGURATION, "");
    }

}
