// Stand-in for Play services Vision's TextRecognizer (only its availability check is used): operational when the
// Tesseract engine behind the Firebase text stand-in loads.
package com.google.android.gms.vision.text;

import android.content.Context;

import com.google.firebase.ml.vision.text.TesseractOcr;

public class TextRecognizer {
    private TextRecognizer() {
    }

    public boolean isOperational() {
        return TesseractOcr.isOperational();
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
