// Stand-in for Fotoapparat 2.x's UpdateConfiguration (io.fotoapparat, not served): a change to a running camera.
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.preview.Frame;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Only flash, focus and frame processor can be set, while Fotoapparat's UpdateConfiguration also
 * selects jpeg quality, resolutions, fps range and more.
 */
public final class UpdateConfiguration {
    private Function1<Iterable<Flash>, Flash> flashMode;
    private Function1<Iterable<FocusMode>, FocusMode> focusMode;
    private Function1<Frame, Unit> frameProcessor;

    public static Builder builder() {
        return new Builder();
    }

    public Function1<Iterable<Flash>, Flash> getFlashMode() {
        return flashMode;
    }

    public Function1<Iterable<FocusMode>, FocusMode> getFocusMode() {
        return focusMode;
    }

    public Function1<Frame, Unit> getFrameProcessor() {
        return frameProcessor;
    }

    public static final class Builder {
        private final UpdateConfiguration configuration = new UpdateConfiguration();

        public Builder flash(Function1<Iterable<Flash>, Flash> selector) {
            configuration.flashMode = selector;
            return this;
        }

        public Builder focusMode(Function1<Iterable<FocusMode>, FocusMode> selector) {
            configuration.focusMode = selector;
            return this;
        }

        public Builder frameProcessor(Function1<Frame, Unit> frameProcessor) {
            configuration.frameProcessor = frameProcessor;
            return this;
        }

        public UpdateConfiguration build() {
            return configuration;
        }
    }
}
