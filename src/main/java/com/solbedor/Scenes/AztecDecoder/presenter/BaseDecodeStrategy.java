/*
 * Shared base for decode strategies that keeps the decoder view and builds a barcode reader from
 * the validator's result.
 */
package com.solbedor.Scenes.AztecDecoder.presenter;

import com.solbedor.Scenes.AztecDecoder.AztecDecoderView;
import com.solbedor.Scenes.AztecDecoder.DecodeStrategy;

import pl.zalnozo.pspbarcodereader.PspBarcodeReader;
import pl.zalnozo.pspbarcodereadervalidator.PspValidator;

public abstract class BaseDecodeStrategy implements DecodeStrategy {
    static {
        // Runs once at class initialization; the shared C++ runtime is loaded before the reader
        // and validator libraries.
        System.loadLibrary("c++_shared");
        System.loadLibrary("pspbarcodereader");
        System.loadLibrary("pspvalidator");
    }

    protected AztecDecoderView view;

    public BaseDecodeStrategy(AztecDecoderView view) {
        this.view = view;
    }

    @Override
    public PspBarcodeReader createReader() {
        return PspBarcodeReader.create(PspValidator.validate());
    }
}
