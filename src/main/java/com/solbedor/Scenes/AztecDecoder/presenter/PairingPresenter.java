/*
 * Pairing strategy that is also the PairingView for its own network callback. A decoded code that
 * parses as a UUID is shown through showPairingCode; any other code, and all manual input, is sent
 * as a pairing request with the device id and the stored user id. The request's outcome comes back
 * through PairingCallback into this class, which forwards messages and progress to the decoder
 * view and, on success, starts pairing with the stored int.
 */
package com.solbedor.Scenes.AztecDecoder.presenter;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.request.PairedDeviceRequest;
import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.AztecDecoderView;
import com.solbedor.Scenes.AztecDecoder.callback.PairingCallback;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.MappedValuesDatabase;

import java.util.UUID;

public class PairingPresenter extends BaseDecodeStrategy implements PairingView {
    private MappedValuesDatabase keyStore;
    private ResponseListener<ResponseModel> callback;
    /**
     * Set only by onConfigured; it holds 0 until then, so startPairing before any success passes
     * 0.
     */
    private int duration;

    public PairingPresenter(AztecDecoderView view, ConfigurationDatabase db, MappedValuesDatabase keyStore) {
        super(view);
        this.keyStore = keyStore;
    }

    private void createCallback() {
        this.callback = new PairingCallback(this);
    }

    private void requestPairing(String uuid) {
        this.view.showProgress();
        // A fresh callback is made for each request, each bound to this presenter.
        this.createCallback();
        PairedDeviceRequest pairing = new PairedDeviceRequest(uuid, this.view.getScanInput().getDeviceId(), this.keyStore.getUserId());
        this.view.executeRetrofit(pairing, callback);
    }

    private boolean isUuid(String uuid) {
        try {
            // UUID.fromString throws on text it cannot parse; any exception means the code is not
            // a UUID.
            UUID.fromString(uuid);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    @Override
    public void handleDecoded(Object data) {
        String code = data.toString();
        if (isUuid(code)) {
            this.view.showPairingCode(code);
        } else {
            this.requestPairing(data.toString());
        }
    }

    @Override
    public void hideProgress() {
        this.view.hideProgress();
    }

    @Override
    public void handleManualInput(String input) {
        this.requestPairing(input.toString());
    }

    public void startPairing() {
        this.view.startPairing(this.duration);
    }

    @Override
    public void onConfigured(ConfigurationModel configModel, int duration) {
        // The int received from the callback is kept and handed to view.startPairing as its
        // timeout.
        this.duration = duration;
        this.startPairing();
    }

    @Override
    public void showMessage(String message) {
        this.view.showMessage(message);
    }

    @Override
    public void showErrorRes(int message) {
        this.view.showMessageRes(message);
    }

    @Override
    public int getTitleResId() {
        return R.string.pairing_custom_input_dialog_title;
    }

    @Override
    public int getProgressResId() {
        return R.string.pairing_in_progress;
    }
}
