// Stand-in for Fotoapparat 2.x's FotoapparatBuilder (io.fotoapparat, not served).
package io.fotoapparat;

import android.content.Context;

import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.selector.JpegQualitySelectorsKt;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

public class FotoapparatBuilder {
    CameraView view;
    ScaleType scaleType = ScaleType.CenterCrop;
    CameraErrorListener errorListener = e -> { };
    Function1<Iterable<Resolution>, Resolution> photoResolution = Fotoapparat::largest;
    Function1<Iterable<Resolution>, Resolution> previewResolution = Fotoapparat::largest;
    Function1<IntRange, Integer> jpegQuality = JpegQualitySelectorsKt.manualJpegQuality(90);

    /**
     * The context is dropped here, while Fotoapparat keeps it to reach the device's cameras.
     */
    FotoapparatBuilder(Context context) {
    }

    public FotoapparatBuilder into(CameraView view) {
        this.view = view;
        return this;
    }

    // the simulated camera is always in focus: the view only takes taps
    public FotoapparatBuilder focusView(FocusView focusView) {
        return this;
    }

    public FotoapparatBuilder previewScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public FotoapparatBuilder photoResolution(Function1<Iterable<Resolution>, Resolution> selector) {
        photoResolution = selector;
        return this;
    }

    public FotoapparatBuilder previewResolution(Function1<Iterable<Resolution>, Resolution> selector) {
        previewResolution = selector;
        return this;
    }

    public FotoapparatBuilder jpegQuality(Function1<IntRange, Integer> selector) {
        jpegQuality = selector;
        return this;
    }

    public FotoapparatBuilder cameraErrorCallback(CameraErrorListener callback) {
        errorListener = callback;
        return this;
    }

    public Fotoapparat build() {
        if (view == null) {
            throw new IllegalStateException("CameraRenderer is mandatory.");
        }
        return new Fotoapparat(this);
    }
}
