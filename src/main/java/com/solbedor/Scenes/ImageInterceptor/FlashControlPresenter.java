/*
 * Adds lens switching, a flash toggle and photo capture to the base camera presenter. start binds
 * the flash and swap buttons. Each time the base class applies camera capabilities, flashAvailable
 * is recomputed and the swap button and flash icon are shown, hidden and redrawn to match.
 * buildParameters folds flashOn and flashAvailable into every configuration the base class builds,
 * while toggleFlashIcon sends a flash-only update directly. takePicture notifies the listener,
 * saves a JPEG to a file from ImageStorage, and writes the EXIF orientation before handing the
 * file to the listener.
 */
package com.solbedor.Scenes.ImageInterceptor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.solbedor.R;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.Base.camera.CameraPresenter;

import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.selector.FlashSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;

import java.io.File;

/**
 * Camera presenter that adds a camera switch and a flash toggle, sizes the overlay container to
 * match the secondary view, and captures photos with an EXIF orientation.
 */
public class FlashControlPresenter<V extends ImageInterceptorViewHolder> extends CameraPresenter<V> {

    /**
     * Recomputed from the lens capabilities in applyFlashState; it gates both the torch in
     * buildParameters and the flash icon's visibility.
     */
    protected boolean flashAvailable;
    /**
     * The user's toggle state, flipped on each flash click and cleared on every lens switch.
     */
    protected boolean flashOn;
    /**
     * Starts on the back lens; switchCamera flips it and picks the lens selector from it.
     */
    private boolean usingBackCamera = true;
    /**
     * When false, the swap button is made invisible after capabilities are applied; this class
     * never changes it.
     */
    protected boolean controlsEnabled = true;

    /**
     * Told before a capture starts and again once the saved file has its orientation; takePicture
     * needs it non-null.
     */
    protected FlashListener listener;

    public FlashControlPresenter(PresenterCallback callback, FlashListener listener) {
        super(callback);
        this.listener = listener;
        this.forceResolutionUpdate = true;
    }

    /**
     * Flips usingBackCamera and switches the camera. flashOn is reset, listeners are rebound, and
     * the button that the click disabled is re-enabled.
     */
    private void switchCamera(V cameraViewHolder) {
        // Flipped first so the selector below targets the other lens, e.g. true becomes false and
        // front() is chosen.
        usingBackCamera = !usingBackCamera;
        // Passes a new default CameraConfiguration rather than one built by buildParameters.
        cameraDevice.switchTo(usingBackCamera ? LensPositionSelectorsKt.back() : LensPositionSelectorsKt.front(), new CameraConfiguration());
        flashOn = false;
        // Rebinding rechecks hasFrontCamera and reattaches the flash click to the current icon.
        bindControls(cameraViewHolder);
        cameraViewHolder.getSwapCameraButton().setEnabled(true);
    }

    private void adjustPreviewHeight(V cameraViewHolder) {
        // Once the secondary view is laid out, give the overlay container the same height and show it.
        cameraViewHolder.getSecondaryView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Only needed for the first layout pass
                        cameraViewHolder.getSecondaryView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams layoutParams = cameraViewHolder
                                .getBottomBarHelperLayout()
                                .getLayoutParams();
                        // Read inside the listener because a view's height is 0 until it has been
                        // laid out.
                        layoutParams.height = cameraViewHolder.getSecondaryView().getHeight();
                        cameraViewHolder.getBottomBarHelperLayout().setLayoutParams(layoutParams);
                        // Made visible only after its height is set, so it first appears already
                        // sized.
                        cameraViewHolder.getBottomBarHelperLayout().setVisibility(View.VISIBLE);
                    }
                });
    }

    private void bindControls(V cameraViewHolder) {
        // Runs on attach and after each switch. setOnClickListener replaces the previous listener,
        // so rebinding does not stack listeners.
        bindFlashButton(cameraViewHolder.getFlashIcon());
        bindSwapCameraClick(cameraViewHolder);
    }

    @Override
    protected UpdateConfiguration.Builder buildParameters(boolean autoFocus) {
        // Flash specific settings
        UpdateConfiguration.Builder config = super.buildParameters(autoFocus);
        // Torch needs both flags. For example, flashOn true on a lens whose only flash mode is Off
        // leaves flashAvailable false and selects off().
        config.flash((flashOn && flashAvailable) ?
                        FlashSelectorsKt.torch() :
                        FlashSelectorsKt.off()
        );
        return config;
    }

    private void toggleFlashIcon(ImageView flashIcon) {
        // Only flash is set on this update, which goes straight to the device instead of through
        // buildParameters.
        UpdateConfiguration.Builder config = UpdateConfiguration.builder();
        // The mode is picked from the state before the flip below, e.g. flashOn true sends off(),
        // shows the off icon and clears flashOn.
        config.flash(flashOn ? FlashSelectorsKt.off() : FlashSelectorsKt.torch());
        cameraDevice.updateConfiguration(config.build());
        if (flashOn) {
            flashIcon.setImageResource(R.drawable.ic_flash_off_white_24dp);
            flashOn = false;
        } else {
            flashIcon.setImageResource(R.drawable.ic_flash_on_white_24dp);
            flashOn = true;
        }
    }

    @Override
    public void start(Context context, V cameraViewHolder) {
        // Binding follows the base start; the swap listener is attached only if the device reports
        // a front lens.
        super.start(context, cameraViewHolder);
        bindControls(cameraViewHolder);
    }

    /**
     * Decides both whether the swap click is bound and whether the swap button is shown.
     */
    private boolean hasFrontCamera() {
        return cameraDevice.isAvailable(LensPositionSelectorsKt.front());
    }

    /**
     * A null icon leaves the flash control unbound.
     */
    private void bindFlashButton(ImageView flashIcon) {
        if (flashIcon != null) {
            flashIcon.setOnClickListener(v -> toggleFlashIcon(flashIcon));
        }
    }

    private void bindSwapCameraClick(V cameraViewHolder) {
        // Without a front camera no listener is set, and the button keeps any listener it already
        // had.
        if (hasFrontCamera() && cameraViewHolder.getSwapCameraButton() != null) {
            cameraViewHolder.getSwapCameraButton().setOnClickListener(v -> {
                // Disabled until switchCamera re-enables it, which blocks repeated taps during
                // reconfiguration.
                cameraViewHolder.getSwapCameraButton().setEnabled(false);
                switchCamera(cameraViewHolder);
            });
        }
    }

    @Override
    protected void applyPreviewLayout(Context context, V cameraViewHolder) {
        super.applyPreviewLayout(context, cameraViewHolder);
        adjustPreviewHeight(cameraViewHolder);
    }

    @Override
    protected void onCapabilitiesApplied(Capabilities parameters, V cameraViewHolder) {
        super.onCapabilitiesApplied(parameters, cameraViewHolder);

        // Update the controls for the configured camera
        updateSwapCameraButton(cameraViewHolder.getSwapCameraButton());
        applyFlashState(parameters, cameraViewHolder.getFlashIcon());
    }

    private void updateSwapCameraButton(View control) {
        if (control != null) {
            // INVISIBLE keeps the button's layout space, unlike GONE; the else branch leaves its
            // enabled state as it is.
            if (hasFrontCamera() && controlsEnabled) {
                control.setVisibility(View.VISIBLE);
                control.setEnabled(true);
            } else {
                control.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * flashIcon must be non-null here, unlike in bindFlashButton.
     */
    private void applyFlashState(Capabilities parameters, ImageView flashIcon) {
        flashAvailable = hasFlashMode(parameters);
        // A leftover flashOn is not shown as lit on a lens without flash, because flashAvailable
        // false gives the off drawable.
        flashIcon.setImageResource((flashAvailable && flashOn) ?
                R.drawable.ic_flash_on_white_24dp :
                R.drawable.ic_flash_off_white_24dp);
        flashIcon.setVisibility(flashAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * True if any reported mode is something other than Off: [Off] gives false, [Off, Torch] gives
     * true and an empty list gives false.
     */
    private boolean hasFlashMode(Capabilities parameters) {
        for (Flash mode : parameters.getFlashModes()) {
            if (!(mode instanceof Flash.Off)) return true;
        }
        return false;
    }

    public void takePicture(int rotation, ImageStorage fileHelper) {
        listener.onTakePictureRequested();
        File destination = fileHelper.createFile(Bitmap.CompressFormat.JPEG);
        // saveAndNotify runs only after the pending save completes; the callback's argument is not
        // used.
        cameraDevice.takePicture().saveToFile(destination).whenDone(p -> {
            saveAndNotify(destination, rotation, fileHelper);
        });
    }

    private void saveAndNotify(File photo, int rotation, ImageStorage fileHelper) {
        // EXIF is written before the listener sees the file, so the listener receives it with its
        // orientation already set.
        fileHelper.writeExifOrientation(photo, rotation);
        listener.onPictureSaved(photo);
    }

    /**
     * onTakePictureRequested fires before the file is created; onPictureSaved receives that same
     * file after the EXIF write.
     */
    public interface FlashListener {
        void onTakePictureRequested();

        void onPictureSaved(File image);
    }
}
