/*
 * Fixed set of the image interceptor screen's views, on top of CameraViewHolder. ViewHolderBuilder
 * collects them in three groups: primary controls through withPrimaryViews, the preview container
 * and image list area through withListViews, and four orientation-specific snackbar containers
 * through withSnackbarContainers. build passes the builder to the constructor, which copies each
 * field once. Any group that was never supplied stays null in the holder, and the getters return
 * those references as they are. FlashControlPresenter reads the swap button, flash icon and bottom
 * helper layout, and the other views are exposed to other callers.
 */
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
 * Holds the interceptor screen's views, filled in by ViewHolderBuilder.
 */
public class ImageInterceptorViewHolder extends CameraViewHolder {


    /**
     * Primary control, from withPrimaryViews; none of these views is checked for null here.
     */
    private final View captureButton;

    private final ImageView captureIcon;
    private final View swapCameraButton;
    private final ImageView flashToggle;
    private final View galleryButton;

    /**
     * The image list area, from withListViews.
     */
    private final ImageView acceptButton;
    private final View imageListContainer;
    private final RecyclerView imageList;
    private final TextView emptyClipboardText;
    private final FrameLayout toggleContainer;
    private final View toggleBackground;

    private final ImageView toggleIcon;
    private final ImageView addIndicatorIcon;
    private final TextView imageCountText;

    /**
     * One snackbar container per orientation. The builder receives them in a different parameter
     * order, but each is copied by name.
     */
    private final RelativeLayout portraitNormalSnackbarContainer;
    private final RelativeLayout landscapeNormalSnackbarContainer;
    private final RelativeLayout portraitInvertedSnackbarContainer;
    private final RelativeLayout landscapeInvertedSnackbarContainer;

    /**
     * Also from withListViews; FlashControlPresenter sets its height from the secondary view.
     */
    private final View bottomBarHelperLayout;

    public ImageInterceptorViewHolder(ViewHolderBuilder<?> builder) {
        // Base fields come first. Every field below is final, so these views cannot be replaced
        // for the holder's lifetime.
        super(builder);

        captureButton = builder.captureButton;
        captureIcon = builder.captureIcon;
        swapCameraButton = builder.swapCameraButton;
        flashToggle = builder.flashToggle;
        galleryButton = builder.galleryButton;

        acceptButton = builder.acceptButton;
        imageListContainer = builder.imageListContainer;
        imageList = builder.imageList;
        emptyClipboardText = builder.emptyClipboardText;
        toggleContainer = builder.toggleContainer;
        toggleBackground = builder.toggleBackground;

        toggleIcon = builder.toggleIcon;
        addIndicatorIcon = builder.addIndicatorIcon;
        imageCountText = builder.imageCountText;

        portraitNormalSnackbarContainer = builder.portraitNormalSnackbarContainer;
        landscapeNormalSnackbarContainer = builder.landscapeNormalSnackbarContainer;
        portraitInvertedSnackbarContainer = builder.portraitInvertedSnackbarContainer;
        landscapeInvertedSnackbarContainer = builder.landscapeInvertedSnackbarContainer;

        bottomBarHelperLayout = builder.bottomBarHelperLayout;
    }

    /**
     * FlashControlPresenter binds the camera switch to it.
     */
    public View getSwapCameraButton() {
        return swapCameraButton;
    }

    /**
     * Returns the flashToggle view. FlashControlPresenter sets its click listener, drawable and
     * visibility, and its applyFlashState needs it non-null.
     */
    public ImageView getFlashIcon() {
        return flashToggle;
    }

    public ImageView getToggleIcon() {
        return toggleIcon;
    }

    public ImageView getAddIndicatorIcon() {
        return addIndicatorIcon;
    }

    public ImageView getAcceptButton() {
        return acceptButton;
    }

    /**
     * Returns withListViews' bottomBarHelperLayout. FlashControlPresenter resizes it and makes it
     * visible.
     */
    public View getBottomBarHelperLayout() {
        return bottomBarHelperLayout;
    }

    /**
     * Like the other getters, this returns null if the builder step that sets the view was not
     * called.
     */
    public View getCaptureButton() {
        return captureButton;
    }

    public ImageView getCaptureIcon() {
        return captureIcon;
    }

    public TextView getEmptyClipboardText() {
        return emptyClipboardText;
    }

    public View getGalleryButton() {
        return galleryButton;
    }

    public TextView getImageCountText() {
        return imageCountText;
    }

    public View getToggleBackground() {
        return toggleBackground;
    }

    public FrameLayout getToggleContainer() {
        return toggleContainer;
    }

    public RecyclerView getImageList() {
        return imageList;
    }

    public View getImageListContainer() {
        return imageListContainer;
    }

    public RelativeLayout getLandscapeInvertedSnackbarContainer() {
        return landscapeInvertedSnackbarContainer;
    }

    public RelativeLayout getLandscapeNormalSnackbarContainer() {
        return landscapeNormalSnackbarContainer;
    }

    public RelativeLayout getPortraitInvertedSnackbarContainer() {
        return portraitInvertedSnackbarContainer;
    }

    public RelativeLayout getPortraitNormalSnackbarContainer() {
        return portraitNormalSnackbarContainer;
    }

    /**
     * Self-typed builder: V is the concrete builder class, so the with methods here and in
     * CameraViewHolder.Builder chain without casts at the call site.
     */
    public static class ViewHolderBuilder<V extends ViewHolderBuilder<V>> extends CameraViewHolder.Builder<V> {

        /**
         * Staging references read directly by the holder constructor. They start null, and each
         * with call overwrites its group.
         */
        private View captureButton;

        private ImageView captureIcon;
        private View swapCameraButton;
        private ImageView flashToggle;
        private View galleryButton;

        private ImageView acceptButton;
        private View imageListContainer;
        private RecyclerView imageList;
        private TextView emptyClipboardText;
        private FrameLayout toggleContainer;
        private View toggleBackground;

        private ImageView toggleIcon;
        private ImageView addIndicatorIcon;
        private TextView imageCountText;

        private RelativeLayout portraitNormalSnackbarContainer;
        private RelativeLayout portraitInvertedSnackbarContainer;
        private RelativeLayout landscapeNormalSnackbarContainer;
        private RelativeLayout landscapeInvertedSnackbarContainer;

        private View bottomBarHelperLayout;

        /**
         * Fills the six primary controls in one call.
         */
        public V withPrimaryViews(View captureButton, ImageView captureIcon, View swapCameraButton, ImageView flashToggle, View galleryButton, ImageView acceptButton) {
            this.captureButton = captureButton;

            this.captureIcon = captureIcon;
            this.swapCameraButton = swapCameraButton;
            this.flashToggle = flashToggle;
            this.galleryButton = galleryButton;
            this.acceptButton = acceptButton;

            // Unchecked cast; it holds only if the concrete builder is declared with itself as V.
            return (V) this;
        }

        public V withListViews(ViewGroup previewContainer, View imageListContainer, RecyclerView imageList,
                               TextView emptyClipboardText, FrameLayout toggleContainer, View toggleBackground,
                               ImageView toggleIcon, ImageView addIndicatorIcon,
                               TextView imageCountText, View bottomBarHelperLayout) {

            // Sets the inherited previewContainer field, so this step also supplies the base
            // holder's preview container.
            this.previewContainer = previewContainer;

            this.imageListContainer = imageListContainer;
            this.imageList = imageList;
            this.emptyClipboardText = emptyClipboardText;
            this.toggleContainer = toggleContainer;
            this.toggleBackground = toggleBackground;

            this.toggleIcon = toggleIcon;
            this.addIndicatorIcon = addIndicatorIcon;
            this.imageCountText = imageCountText;

            this.bottomBarHelperLayout = bottomBarHelperLayout;

            return (V) this;
        }

        /**
         * Parameter order is portrait normal, portrait inverted, landscape normal, landscape
         * inverted.
         */
        public V withSnackbarContainers(RelativeLayout portraitNormalSnackbarContainer, RelativeLayout portraitInvertedSnackbarContainer, RelativeLayout landscapeNormalSnackbarContainer, RelativeLayout landscapeInvertedSnackbarContainer) {
            this.portraitNormalSnackbarContainer = portraitNormalSnackbarContainer;
            this.portraitInvertedSnackbarContainer = portraitInvertedSnackbarContainer;
            this.landscapeNormalSnackbarContainer = landscapeNormalSnackbarContainer;
            this.landscapeInvertedSnackbarContainer = landscapeInvertedSnackbarContainer;

            return (V) this;
        }

        @Override
        public ImageInterceptorViewHolder build() {
            // The holder copies the fields at this moment, so call build after the with steps;
            // later builder changes do not reach a built holder.
            return new ImageInterceptorViewHolder(this);
        }
    }
}
