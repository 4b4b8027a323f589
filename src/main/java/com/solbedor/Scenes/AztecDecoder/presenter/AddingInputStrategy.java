/*
 * Decode strategy for adding input: shows decoded data on the view as it is, ignores manual input,
 * and supplies the adding dialog's title and progress strings.
 */
package com.solbedor.Scenes.AztecDecoder.presenter;

import com.solbedor.R;
import com.solbedor.Scenes.AztecDecoder.AztecDecoderView;
import com.solbedor.Scenes.AztecDecoder.DecodeStrategy;

public class AddingInputStrategy extends BaseDecodeStrategy implements DecodeStrategy {
    public AddingInputStrategy(AztecDecoderView view) {
        super(view);
    }

    @Override
    public void handleDecoded(Object data) { this.view.showDecoded(data); }

    @Override
    public void handleManualInput(String input) { }

    @Override
    public int getTitleResId() {
        return R.string.adding_custom_input_dialog_title;
    }

    @Override
    public int getProgressResId() {
        return R.string.adding_in_progress;
    }
}
