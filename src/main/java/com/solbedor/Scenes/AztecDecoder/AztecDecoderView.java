/*
 * Contract the decoder screen gives its strategies: network execution, scanning and camera
 * actions, plus showing decoded values, messages, progress and pairing state, and a device id
 * source.
 */
package com.solbedor.Scenes.AztecDecoder;

import com.solbedor.Utils.Base.ScanView;
import com.solbedor.Utils.Base.RequestExecutor;
import com.solbedor.Utils.DeviceIdProvider;

import pl.zalnozo.unifiedcamera.cameraapi.ICameraAction;

public interface AztecDecoderView extends RequestExecutor, ScanView, ICameraAction {
    void showDecoded(final Object decoded);
    void showMessage(String message);
    void showMessageRes(int errorResId);
    void startPairing(int timeout);
    void showPairingCode(String code);
    void hideProgress();
    void showProgress();
    DeviceIdProvider getScanInput();
}
