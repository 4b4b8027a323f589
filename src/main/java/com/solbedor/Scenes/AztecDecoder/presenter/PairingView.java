/*
 * Receiver of pairing request outcomes: configuration, string-resource or text messages, and
 * hiding progress.
 */
package com.solbedor.Scenes.AztecDecoder.presenter;

import com.solbedor.Network.Model.ConfigurationModel;

public interface PairingView {

    void onConfigured(ConfigurationModel configurationModel, int action);

    void showErrorRes(int message);

    void showMessage(String message);

    void hideProgress();
}
