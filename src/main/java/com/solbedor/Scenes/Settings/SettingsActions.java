/*
 * Actions the settings presenter offers, layered on the response-listener callbacks it also
 * receives.
 */
package com.solbedor.Scenes.Settings;

import com.solbedor.Network.Response.ResponseListener;

public interface SettingsActions extends ResponseListener {
    void onStorageReset(String storageID);

    void hideLoading();

    void resetStorage();

    void requestNewUid();
}
