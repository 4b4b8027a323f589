package com.solbedor.Scenes.AztecDecoder.presenter;

import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.AztecDecoderView;

/**
 * Pairing mode that only shows the scanned value; typed input does nothing here, unlike in
 * PairingPresenter, which sends it.
 */
public class PairingInputStrategy extends BaseDecodeStrategy {
    public PairingInputStrategy(AztecDecoderView view) {
        super(view);
    }

    @Override
    public void handleDecoded(Object data) { this.view.showDecoded(data); }

    @Override
    public void handleManualInput(String input) { }

    @Override
    public int getTitleResId() {
        return R.string.pairing_custom_input_dialog_title;
    }

    @Override
    public int getProgressResId() {
        return R.string.pairing_in_progress;
    }
}
