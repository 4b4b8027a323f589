/*
 * Operations the switcher view can ask of its presenter: storing, listing, checking and removing
 * configurations, loading them from the server, switching or uploading with a pin, loading logos,
 * and scheduling or cancelling a delayed deletion. ConfigurationSwitcherPresenter implements them.
 */
package com.solbedor.Scenes.ConfigurationSwitcher;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Utils.FileSaver;

import java.util.ArrayList;

public interface SwitcherActions {
    void storeConfiguration(ConfigurationModel configuration);
    void loadConfigurations();
    void uploadConfiguration(ConfigurationModel configuration, String pin);
    void removeConfiguration(String id);
    boolean hasConfiguration(String id);
    void scheduleDeletion(String id);
    void switchConfiguration(String id);
    void loadConfigurationLogo(final ImageView logo, final ProgressBar progress, final View photoPh, final String entityId, final FileSaver fileSaver);
    ArrayList<ConfigurationModel> getConfigurations();
    void cancelScheduledDeletion();
}
