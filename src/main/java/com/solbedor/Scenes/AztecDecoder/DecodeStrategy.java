/*
 * Pluggable behaviour for each decoding use: handling scanned or typed input, building the reader,
 * and its title and progress strings.
 */
package com.solbedor.Scenes.AztecDecoder;

import pl.zalnozo.pspbarcodereader.PspBarcodeReader;

public interface DecodeStrategy {
    void handleDecoded(Object data);
    void handleManualInput(String input);
    PspBarcodeReader createReader();
    int getTitleResId();
    int getProgressResId();
}
