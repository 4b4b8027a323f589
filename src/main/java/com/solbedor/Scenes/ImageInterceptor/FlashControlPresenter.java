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

import d.a.i.c_2;
import d.a.r.d_2;
import d.a.r.g;

import java.io.File;

/**
 * Camera presenter that adds a flash toggle and icon, sizes the overlay container to match the
 * secondary view, and captures photos with an EXIF orientation.
 */
public class FlashControlPresenter<V extends ImageInterceptorViewHolder> extends CameraPresenter<V> {

    protected boolean flashAvailable;
    protected boolean flashOn;
    /**
     * Starts true, so the first toggle switches it to false.
     */
    private boolean flashToggled = true;
    protected boolean controlsEnabled = true;

    protected FlashListener listener;

    public FlashControlPresenter(PresenterCallback callback, FlashListener listener) {
        super(callback);
        this.listener = listener;
        this.configured = true;
    }

    /**
     * Flips flashToggled and reconfigures the camera. flashOn is reset, listeners are rebound, and
     * the button that the click disabled is re-enabled.
     */
    private void toggleFlashMode(V cameraViewHolder) {
        flashToggled = !flashToggled;
        camera.a(flashToggled ? g.a() : g.c(), new d.a.i.a_2());
        flashOn = false;
        bindFlashViews(cameraViewHolder);
        cameraViewHolder.getFlashButton().setEnabled(true);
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
                                .getPreviewContainer2()
                                .getLayoutParams();
                        // Copies the secondary view's measured height onto the overlay container.
                        layoutParams.height = cameraViewHolder.getSecondaryView().getHeight();
                        cameraViewHolder.getPreviewContainer2().setLayoutParams(layoutParams);
                        cameraViewHolder.getPreviewContainer2().setVisibility(View.VISIBLE);
                    }
                });
    }

    private void bindFlashViews(V cameraViewHolder) {
        // Runs on attach and after each toggle. setOnClickListener replaces the previous listener,
        // so rebinding does not stack listeners.
        bindFlashButton(cameraViewHolder.getFlashIcon());
        bindFlashClick(cameraViewHolder);
    }

    @Override
    protected c_2.a_2 createConfig(boolean autoFocus) {
        // Flash specific settings
        c_2.a_2 config = super.createConfig(autoFocus);
        // The flash setting counts only when the user switched it on and the camera reported a
        // usable flash mode.
        config.a((flashOn && flashAvailable) ?
                        d_2.b() :
                        d_2.a()
        );
        return config;
    }

    /**
     * Pushes a config with the opposite setting, then flips flashOn and the icon to match.
     */
    private void toggleFlashIcon(ImageView flashIcon) {
        c_2.a_2 config = c_2.k();
        config.a(flashOn ? d_2.a() : d_2.b());
        camera.a(config.a());
        if (flashOn) {
            flashIcon.setImageResource(R.drawable.ic_flash_off_white_24dp);
            flashOn = false;
        } else {
            flashIcon.setImageResource(R.drawable.ic_flash_on_white_24dp);
            flashOn = true;
        }
    }

    @Override
    public void attachView(Context context, V cameraViewHolder) {
        super.attachView(context, cameraViewHolder);
        bindFlashViews(cameraViewHolder);
    }

    private boolean isFlashSupported() {
        return camera.a(g.c());
    }

    private void bindFlashButton(ImageView flashIcon) {
        if (flashIcon != null) {
            flashIcon.setOnClickListener(v -> toggleFlashIcon(flashIcon));
        }
    }

    private void bindFlashClick(V cameraViewHolder) {
        // Without flash support no listener is set, and the button keeps any listener it already
        // had.
        if (isFlashSupported() && cameraViewHolder.getFlashButton() != null) {
            cameraViewHolder.getFlashButton().setOnClickListener(v -> {
                // Disabled until toggleFlashMode re-enables it, which blocks repeated taps during
                // reconfiguration.
                cameraViewHolder.getFlashButton().setEnabled(false);
                toggleFlashMode(cameraViewHolder);
            });
        }
    }

    @Override
    protected void bindView(Context context, V cameraViewHolder) {
        super.bindView(context, cameraViewHolder);
        adjustPreviewHeight(cameraViewHolder);
    }

    @Override
    protected void onConfigured(d.a.f.a_2 parameters, V cameraViewHolder) {
        super.onConfigured(parameters, cameraViewHolder);

        // Update the controls for the configured camera
        showControl(cameraViewHolder.getFlashButton());
        applyFlashState(parameters, cameraViewHolder.getFlashIcon());
    }

    private void showControl(View control) {
        if (control != null) {
            // INVISIBLE keeps the control's layout space. The icon in applyFlashState uses GONE
            // instead.
            if (isFlashSupported() && controlsEnabled) {
                control.setVisibility(View.VISIBLE);
                control.setEnabled(true);
            } else {
                control.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void applyFlashState(d.a.f.a_2 parameters, ImageView flashIcon) {
        // Recomputed on every configure, so the icon follows the current camera.
        flashAvailable = hasFlashMode(parameters);
        flashIcon.setImageResource((flashAvailable && flashOn) ?
                R.drawable.ic_flash_on_white_24dp :
                R.drawable.ic_flash_off_white_24dp);
        flashIcon.setVisibility(flashAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * True as soon as any reported mode is not a b_2.c_2. An empty list gives false.
     */
    private boolean hasFlashMode(d.a.f.a_2 parameters) {
        for (io.fotoapparat.parameter.b_2 mode : parameters.c()) {
            if (!(mode instanceof io.fotoapparat.parameter.b_2.c_2)) return true;
        }
        return false;
    }

    /**
     * Notifies the listener before capture. Orientation is written and the photo reported only
     * from the capture callback.
     */
    public void takePicture(int rotation, ImageStorage fileHelper) {
        listener.onTakePictureRequested();
        File destination = fileHelper.createFile(Bitmap.CompressFormat.JPEG);
        camera.d().a(destination).a(p -> {
            saveAndNotify(destination, rotation, fileHelper);
        });
    }

    private void saveAndNotify(File photo, int rotation, ImageStorage fileHelper) {
        // EXIF orientation is written first, so the listener receives the finished file.
        fileHelper.writeExifOrientation(photo, rotation);
        listener.onPictureSaved(photo);
    }

    public interface FlashListener {
        void onTakePictureRequested();

        void onPictureSaved(File image);
    }
}
