package com.solbedor.Scenes.ImageInterceptor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solbedor.Utils.Base.camera.CameraViewHolder;

/**
 * Holds the interceptor screen's views, filled in by ViewHolderBuilder. Getters are tied to
 * builder arguments as noted on each, not by matching names.
 */
public class ImageInterceptorViewHolder extends CameraViewHolder {


    private final View rootView;

    private final ImageView thumbnail;
    private final View captureButton;
    private final ImageView flashToggle;
    private final View gridOverlay;

    private final ImageView switchIcon;
    private final View filesContainer;
    private final RecyclerView filesList;
    private final TextView countText;
    private final FrameLayout previewFrame;
    private final View toggleBackground;

    private final ImageView focusIcon;
    private final ImageView zoomIcon;
    private final TextView sizeText;

    private final RelativeLayout topBar;
    private final RelativeLayout bottomBar;
    private final RelativeLayout middleBar;
    private final RelativeLayout sideBar;

    private final View overlay;

    public ImageInterceptorViewHolder(ViewHolderBuilder<?> builder) {
        super(builder);

        rootView = builder.rootView;
        thumbnail = builder.thumbnail;
        captureButton = builder.captureButton;
        flashToggle = builder.flashToggle;
        gridOverlay = builder.gridOverlay;

        switchIcon = builder.switchIcon;
        filesContainer = builder.filesContainer;
        filesList = builder.filesList;
        countText = builder.countText;
        previewFrame = builder.previewFrame;
        toggleBackground = builder.progressView;

        focusIcon = builder.focusIcon;
        zoomIcon = builder.zoomIcon;
        sizeText = builder.sizeText;

        topBar = builder.topBar;
        bottomBar = builder.bottomBar;
        middleBar = builder.middleBar;
        sideBar = builder.sideBar;

        overlay = builder.overlay;
    }

    /**
     * Returns withPrimaryViews' captureButton. FlashControlPresenter binds the camera switch to it.
     */
    public View getSwapCameraButton() {
        return captureButton;
    }

    /**
     * Returns withPrimaryViews' flashToggle, which FlashControlPresenter uses as the flash icon.
     */
    public ImageView getFlashIcon() {
        return flashToggle;
    }

    /**
     * Returns withListViews' topLeftIcon.
     */
    public ImageView getToggleIcon() {
        return focusIcon;
    }

    /**
     * Returns withListViews' topRightIcon.
     */
    public ImageView getAddIndicatorIcon() {
        return zoomIcon;
    }

    public ImageView getAcceptButton() {
        return switchIcon;
    }

    /**
     * Returns withListViews' bottomBarHelperLayout. FlashControlPresenter resizes it and makes it
     * visible.
     */
    public View getBottomBarHelperLayout() {
        return overlay;
    }

    public View getCaptureButton() {
        return rootView;
    }

    /**
     * Returns withPrimaryViews' thumbnail.
     */
    public ImageView getCaptureIcon() {
        return thumbnail;
    }

    /**
     * Returns withListViews' titleText.
     */
    public TextView getEmptyClipboardText() {
        return countText;
    }

    /**
     * Returns withPrimaryViews' gridOverlay.
     */
    public View getGalleryButton() {
        return gridOverlay;
    }

    /**
     * Returns withListViews' infoText.
     */
    public TextView getImageCountText() {
        return sizeText;
    }

    /**
     * Returns the bottomBar argument of withListViews, not the one from withBars.
     */
    public View getToggleBackground() {
        return toggleBackground;
    }

    /**
     * Returns withListViews' overlayFrame.
     */
    public FrameLayout getToggleContainer() {
        return previewFrame;
    }

    public RecyclerView getImageList() {
        return filesList;
    }

    /**
     * Returns withListViews' inputContainer.
     */
    public View getImageListContainer() {
        return filesContainer;
    }

    /**
     * Returns withBars' sideBar.
     */
    public RelativeLayout getLandscapeInvertedSnackbarContainer() {
        return sideBar;
    }

    /**
     * Returns withBars' bottomBar.
     */
    public RelativeLayout getLandscapeNormalSnackbarContainer() {
        return bottomBar;
    }

    /**
     * Returns withBars' middleBar.
     */
    public RelativeLayout getPortraitInvertedSnackbarContainer() {
        return middleBar;
    }

    /**
     * Returns withBars' topBar.
     */
    public RelativeLayout getPortraitNormalSnackbarContainer() {
        return topBar;
    }

    /**
     * Self-typed, so subclass builders keep their own type through chained calls. The unchecked
     * (V) casts rely on V being the concrete builder class. Views that are never set stay null in
     * the holder.
     */
    public static class ViewHolderBuilder<V extends ViewHolderBuilder<V>> extends CameraViewHolder.Builder<V> {

        private View rootView;

        private ImageView thumbnail;
        private View captureButton;
        private ImageView flashToggle;
        private View gridOverlay;

        private ImageView switchIcon;
        private View filesContainer;
        private RecyclerView filesList;
        private TextView countText;
        private FrameLayout previewFrame;
        private View progressView;

        private ImageView focusIcon;
        private ImageView zoomIcon;
        private TextView sizeText;

        private RelativeLayout topBar;
        private RelativeLayout middleBar;
        private RelativeLayout bottomBar;
        private RelativeLayout sideBar;

        private View overlay;

        public V withPrimaryViews(View rootView, ImageView thumbnail, View captureButton, ImageView flashToggle, View gridOverlay, ImageView switchIcon) {
            this.rootView = rootView;

            this.thumbnail = thumbnail;
            this.captureButton = captureButton;
            this.flashToggle = flashToggle;
            this.gridOverlay = gridOverlay;
            this.switchIcon = switchIcon;

            return (V) this;
        }

        /**
         * Its bottomBar parameter is stored as progressView and is separate from the bottomBar of
         * withBars.
         */
        public V withListViews(ViewGroup previewContainer, View inputContainer, RecyclerView imageList,
                               TextView titleText, FrameLayout overlayFrame, View bottomBar,
                               ImageView topLeftIcon, ImageView topRightIcon,
                               TextView infoText, View bottomBarHelperLayout) {

            // previewContainer belongs to the superclass builder.
            this.previewContainer = previewContainer;

            this.filesContainer = inputContainer;
            this.filesList = imageList;
            this.countText = titleText;
            this.previewFrame = overlayFrame;
            this.progressView = bottomBar;

            this.focusIcon = topLeftIcon;
            this.zoomIcon = topRightIcon;
            this.sizeText = infoText;

            this.overlay = bottomBarHelperLayout;

            return (V) this;
        }

        public V withBars(RelativeLayout topBar, RelativeLayout middleBar, RelativeLayout bottomBar, RelativeLayout sideBar) {
            this.topBar = topBar;
            this.middleBar = middleBar;
            this.bottomBar = bottomBar;
            this.sideBar = sideBar;

            return (V) this;
        }

        @Override
        public ImageInterceptorViewHolder build() {
            return new ImageInterceptorViewHolder(this);
        }
    }
}
