/*
 * Holds final references to the views a camera screen uses, filled through a self-typed Builder
 * whose setters return T so subclass builders can chain their own setters. CameraBaseActivity and
 * CameraPresenter read these views through the getters to size the preview, wire clicks and show
 * or hide overlays. Any view that was never set stays null.
 */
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

    private final FrameLayout snackbarHolder;
    /**
     * Target of the camera preview; CameraPresenter resizes it and hands it the chosen preview
     * resolution with width and height swapped.
     */
    private final CameraView cameraView;
    /**
     * When null, the presenter adds no focus view to the camera builder.
     */
    private final FocusView focusView;
    /**
     * CameraBaseActivity wires it to onBackPressed in setupClickListeners.
     */
    private final ImageView backButton;
    private final View cameraInitializingHidingView;
    private final View secondaryView;
    private final View permissionDeniedContainer;
    /**
     * From API 23, CameraBaseActivity makes it open the camera-denied dialog.
     */
    private final View permissionDeniedButton;
    private final View hidingView;
    private final View loadingTextView;
    /**
     * CameraBaseActivity sets its height to the status bar height when that height is above zero.
     */
    private final View previewContainer;

    /**
     * Each field is copied once from the builder. Views never set stay null, and the presenter and
     * CameraBaseActivity check for null on focus, the camera-initializing hiding view and the
     * permission-denied container and button.
     */
    public CameraViewHolder(Builder<?> builder) {
        cameraView = builder.cameraView;
        focusView = builder.focusView;
        cameraInitializingHidingView = builder.cameraInitializingHidingView;
        previewContainer = builder.previewContainer;
        secondaryView = builder.secondaryView;
        backButton = builder.backButton;
        permissionDeniedContainer = builder.permissionDeniedContainer;
        permissionDeniedButton = builder.permissionDeniedButton;
        hidingView = builder.hidingView;
        loadingTextView = builder.loadingTextView;
        snackbarHolder = builder.snackbarHolder;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public View getSecondaryView() {
        return secondaryView;
    }

    public View getCameraInitializingHidingView() {
        return cameraInitializingHidingView;
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public FocusView getFocusView() {
        return focusView;
    }

    public View getHidingView() {
        return hidingView;
    }

    public View getPermissionDeniedButton() {
        return permissionDeniedButton;
    }

    public View getLoadingTextView() {
        return loadingTextView;
    }

    public View getPreviewContainer() {
        return previewContainer;
    }

    public View getPermissionDeniedContainer() {
        return permissionDeniedContainer;
    }

    public FrameLayout getSnackbarHolder() {
        return snackbarHolder;
    }

    /**
     * Self-bounded generic: a subclass declares itself as T, so each setter's cast returns the
     * subclass type and a chain keeps access to subclass setters. For example, a SubBuilder that
     * extends Builder<SubBuilder> gets a SubBuilder back from setCameraView.
     */
    static public class Builder<T extends Builder<T>> {
        protected FrameLayout snackbarHolder;
        protected CameraView cameraView;
        protected FocusView focusView;
        protected ImageView backButton;
        protected View cameraInitializingHidingView;
        protected View secondaryView;
        protected View permissionDeniedContainer;
        protected View permissionDeniedButton;
        protected View hidingView;
        protected View loadingTextView;
        protected View previewContainer;

        public T setCameraView(CameraView cameraView) {
            this.cameraView = cameraView;
            // The cast is unchecked and matches the object only when T is the concrete builder's
            // own class.
            return (T) this;
        }

        public T setPreviewContainer(View previewContainer) {
            // The activity overwrites this view's height with the status bar height, so a height
            // set in the layout may not survive.
            this.previewContainer = previewContainer;
            return (T) this;
        }

        public T setFocusView(FocusView focusView) {
            // Optional; the presenter adds a focus view only when one is set here.
            this.focusView = focusView;
            return (T) this;
        }

        /**
         * The camera-initializing hiding view set here is shown by CameraBaseActivity while
         * permission is pending and hidden by the presenter once the camera is ready.
         */
        public T setHidingViewsAndLoadingText(View hidingView, View cameraInitializingHidingView, View loadingTextView) {
            this.hidingView = hidingView;
            this.cameraInitializingHidingView = cameraInitializingHidingView;
            this.loadingTextView = loadingTextView;
            return (T) this;
        }

        public T setSecondaryView(View secondaryView) {
            this.secondaryView = secondaryView;
            return (T) this;
        }

        public T setSnackbarHolder(FrameLayout snackbarHolder) {
            this.snackbarHolder = snackbarHolder;
            return (T) this;
        }

        public T setBackButton(ImageView backButton) {
            this.backButton = backButton;
            return (T) this;
        }

        /**
         * setPermissionOverlayVisible does nothing unless this permission-denied container and the
         * camera-initializing hiding view are both set.
         */
        public T setPermissionDeniedViews(View permissionDeniedContainer, View permissionDeniedButton) {
            this.permissionDeniedContainer = permissionDeniedContainer;
            this.permissionDeniedButton = permissionDeniedButton;
            return (T) this;
        }

        public CameraViewHolder build() {
            throw null;
        }

    }
}
