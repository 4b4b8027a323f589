/*
 * Lets a host react to configuration switches and loading-state changes.
 */
package com.solbedor.Scenes.ConfigurationSwitcher;

public interface SwitcherCallback {
    void onConfigurationSwitched(String configId, boolean caused);

    void onLoadingChanged(boolean finished);
}
