package com.solbedor.Utils.Base.camera;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

/**
 * Holds the views of a camera screen; filled through its builder.
 */
public class CameraViewHolder {

    private final FrameLayout frameLayout;
    private final CameraView cameraView;
    private final FocusView focusView;
    private final ImageView backButton;
    private final View overlayView;
    private final View secondaryView;
    private final View progressView;
    private final View retryView;
    private final View hintView;
    private final View loadingTextView;
    private final View previewContainer;

    /**
     * Each field is copied once from the builder. Views never set stay null, and the presenter and
     * CameraBaseActivity check for null on focus, overlay, progress and retry.
     */
    public CameraViewHolder(Builder<?> builder) {
        cameraView = builder.cameraView;
        focusView = builder.focusView;
        overlayView = builder.overlayView;
        previewContainer = builder.previewContainer;
        secondaryView = builder.secondaryView;
        backButton = builder.backButton;
        progressView = builder.progressView;
        retryView = builder.retryView;
        hintView = builder.hintView;
        loadingTextView = builder.loadingTextView;
        frameLayout = builder.frameLayout;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public View getSecondaryView() {
        return secondaryView;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public FocusView getFocusView() {
        return focusView;
    }

    public View getHintView() {
        return hintView;
    }

    public View getRetryView() {
        return retryView;
    }

    public View getLoadingTextView() {
        return loadingTextView;
    }

    public View getPreviewContainer() {
        return previewContainer;
    }

    public View getProgressView() {
        return progressView;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * Self-typed builder: a subclass passes its own type as T, so chained setters keep returning
     * the subclass. The unchecked cast holds only when T is that builder's real class.
     */
    static public class Builder<T extends Builder<T>> {
        protected FrameLayout frameLayout;
        protected CameraView cameraView;
        protected FocusView focusView;
        protected ImageView backButton;
        protected View overlayView;
        protected View secondaryView;
        protected View progressView;
        protected View retryView;
        protected View hintView;
        protected View loadingTextView;
        protected View previewContainer;

        public T setCameraView(CameraView cameraView) {
            this.cameraView = cameraView;
            return (T) this;
        }

        public T setPreviewContainer(View previewContainer) {
            this.previewContainer = previewContainer;
            return (T) this;
        }

        public T setFocusView(FocusView focusView) {
            this.focusView = focusView;
            return (T) this;
        }

        /**
         * The overlay set here is shown by CameraBaseActivity while permission is pending and
         * hidden by the presenter once the camera is ready.
         */
        public T setHintOverlayAndLoadingText(View hintView, View overlayView, View loadingTextView) {
            this.hintView = hintView;
            this.overlayView = overlayView;
            this.loadingTextView = loadingTextView;
            return (T) this;
        }

        public T setSecondaryView(View secondaryView) {
            this.secondaryView = secondaryView;
            return (T) this;
        }

        public T setFrameLayout(FrameLayout frameLayout) {
            this.frameLayout = frameLayout;
            return (T) this;
        }

        public T setBackButton(ImageView backButton) {
            this.backButton = backButton;
            return (T) this;
        }

        /**
         * setPermissionOverlayVisible does nothing unless this progress view and the overlay are
         * both set.
         */
        public T setProgressAndRetry(View progressView, View retryView) {
            this.progressView = progressView;
            this.retryView = retryView;
            return (T) this;
        }

        public CameraViewHolder build() {
            throw null;
        }

    }
}
