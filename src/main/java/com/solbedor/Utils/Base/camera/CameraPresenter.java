/*
 * Drives a Fotoapparat camera for a CameraViewHolder. start builds the device with a 4:3 photo
 * resolution and a preview resolution picked in the builder, starts the preview and waits for the
 * capabilities. If that first pass found no 4:3 preview size, it locks the resolution, discards
 * the device and starts again without a preview selector; otherwise it applies the capabilities,
 * resizes the camera view and asks the callback for location. Applying sets the focus mode, can
 * attach a frame processor feeding PhotoResultCallback, and hides the camera-initializing hiding
 * view. selectedResolution is shared by the builder selector, the layout height and the preview
 * size given to the view.
 */
package com.solbedor.Utils.Base.camera;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Utils.ScreenUtils;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatBuilder;
import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.JpegQualitySelectorsKt;
import io.fotoapparat.selector.SelectorsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.Unit;

public abstract class CameraPresenter<V extends CameraViewHolder> {

    /**
     * Null until a 4:3 preview size is chosen, and null again whenever a later choice finds none;
     * applyPreviewLayout skips resizing while it is null.
     */
    private Resolution selectedResolution;

    /**
     * -1 means no cap; otherwise chooseResolution drops sizes whose width exceeds it.
     */
    private int maxWidth = -1;
    protected Fotoapparat cameraDevice;
    // camera errors are reported only while this is set
    protected boolean reportErrors = true;
    // recalculate the preview resolution on every preview refresh
    protected boolean forceResolutionUpdate;
    protected PhotoResultCallback photoResultCallback;

    private PresenterCallback callback;
    /**
     * Set once, when the first capabilities arrive with no preview size chosen; after that
     * createBuilder adds no preview selector and initCamera does not restart again.
     */
    private boolean resolutionLocked;

    // hook for subclasses, called after the camera capabilities are applied
    protected void onCapabilitiesApplied(Capabilities capabilities, V viewHolder) {
    }

    public CameraPresenter(PresenterCallback presenterCallback) {
        this.callback = presenterCallback;
    }

    public CameraPresenter(PresenterCallback presenterCallback,
                           PhotoResultCallback photoResultCallback) {
        this(presenterCallback);
        this.photoResultCallback = photoResultCallback;
    }

    protected void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    private FotoapparatBuilder createBuilder(final Context context, final V viewHolder) {
        FotoapparatBuilder builder = Fotoapparat.with(context);
        builder.into(viewHolder.getCameraView());
        // 100 is the top of the 0 to 100 JPEG quality scale.
        builder.jpegQuality(JpegQualitySelectorsKt.manualJpegQuality(100));
        builder.cameraErrorCallback(cameraException -> {
            if (reportErrors) {
                Crashlytics.logException(cameraException);
                callback.onCameraError(cameraException);
            }
        });
        // Keeps sizes within 0.02 of 4:3, then takes the one with the largest height.
        builder.photoResolution(iterable -> {
            Collection<Resolution> sizes = toList((Iterable) iterable);
            filterByAspectRatio(sizes);
            return pickLargest(sizes);
        });
        builder.previewScaleType(ScaleType.CenterInside);

        if (!resolutionLocked) {
            builder.previewResolution(iterable -> {
                // The selector also records its choice in selectedResolution, which initCamera
                // reads to decide whether to restart.
                selectedResolution = chooseResolution(toList((Iterable) iterable));
                return selectedResolution;
            });
        }

        if (viewHolder.getFocusView() != null) {
            builder.focusView(viewHolder.getFocusView());
        }
        return builder;
    }

    public void start(final Context context, final V viewHolder) {
        // Any RuntimeException from building, starting or the capabilities request goes to the
        // callback wrapped in a CameraException with an empty message, whether or not reportErrors
        // is set.
        try {
            cameraDevice = createBuilder(context, viewHolder).build();
            startPreview();
            initCamera(context, viewHolder);
        } catch (RuntimeException e) {
            callback.onCameraError(new CameraException("", e));
        }
    }

    private Collection<Resolution> filterByAspectRatio(Collection<Resolution> sizes) {
        Iterator<Resolution> iterator = sizes.iterator();
        while (iterator.hasNext()) {
            Resolution s = iterator.next();
            // width/height must be within 0.02 of 4/3, about 1.333. So 1600/1200 is kept, while 1920/1080 =
            // 1.778 is removed.
            if (Math.abs((double)s.width / s.height - 4.0 / 3.0) > 0.02) {
                iterator.remove();
            }
        }
        return sizes;
    }

    protected void refreshPreview(final V viewHolder) {
        // Posted through a Handler on the calling thread's looper. zoomIn is false here, so the
        // preview size is recalculated only when forceResolutionUpdate is set, and no frame
        // processor is passed.
        new Handler().post(() -> cameraDevice.getCapabilities().whenDone(capabilities -> {
            if (capabilities != null) {
                applyCapabilities(capabilities, viewHolder, false);
            }
        }));
    }

    void startPreview() {
        cameraDevice.start();
    }

    void stopPreview() {
        cameraDevice.stop();
    }

    public void setReportErrors(boolean reportErrors) {
        this.reportErrors = reportErrors;
    }

    protected void applyPreviewLayout(final Context context, V viewHolder) {
        // Without a 4:3 size the preview keeps the height it has.
        if (selectedResolution == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = viewHolder.getCameraView().getLayoutParams();
        layoutParams.height = calculatePreviewHeight(context);
        viewHolder.getCameraView().setLayoutParams(layoutParams);
    }

    /**
     * Example: a 1600 by 1200 selection on a 1080 px wide screen gives 1600 / 1200 * 1080 = 1440
     * px.
     */
    private int calculatePreviewHeight(Context mContext) {
        // keeps the aspect ratio of the selected resolution across the screen width
        return (int) ((double) selectedResolution.width / selectedResolution.height * ScreenUtils.getScreenWidth(mContext));
    }

    private void initCamera(final Context context, final V viewHolder) {
        cameraDevice.getCapabilities().whenDone(capabilities -> {
            if (capabilities != null) {
                // A null choice on the unlocked first pass triggers one restart; locking first
                // keeps the second start from adding a preview selector or restarting again.
                if (selectedResolution == null && !resolutionLocked) {
                    resolutionLocked = true;
                    cameraDevice.stop();
                    cameraDevice = null;
                    start(context, viewHolder);
                } else {
                    applyCapabilities(capabilities, viewHolder, true);
                    applyPreviewLayout(context, viewHolder);
                    callback.requestLocation();
                }
                // Error reporting is switched back on once the capabilities arrive, whichever
                // branch ran.
                setReportErrors(true);
            }
        });
    }

    private void applyCapabilities(Capabilities capabilities, V viewHolder, boolean zoomIn) {
        // initCamera passes zoomIn true, so on the first apply the preview size is chosen from the
        // reported capabilities and the frame processor can be attached.
        updatePreviewResolution(capabilities, viewHolder, zoomIn || forceResolutionUpdate);
        cameraDevice.updateConfiguration(buildParameters(zoomIn).build());
        onCapabilitiesApplied(capabilities, viewHolder);
        // The camera-initializing hiding view is hidden only once the capabilities are applied.
        viewHolder.getCameraInitializingHidingView().setVisibility(View.GONE);
    }

    protected UpdateConfiguration.Builder buildParameters(boolean takePhoto) {
        final UpdateConfiguration.Builder parameters = UpdateConfiguration.builder();
        // Takes the first focus mode the camera supports: continuous picture focus, then auto
        // focus, then fixed.
        parameters.focusMode(SelectorsKt.firstAvailable(FocusModeSelectorsKt.continuousFocusPicture(), FocusModeSelectorsKt.autoFocus(), FocusModeSelectorsKt.fixed()));

        if (takePhoto) {
            if (photoResultCallback != null) {
                parameters.frameProcessor(previewFrame -> {
                    // The callback is checked again for each frame because the protected field can
                    // be changed after the processor is attached.
                    if (photoResultCallback != null) {
                        photoResultCallback.onPhotoResult(previewFrame);
                    }
                    // Unit.INSTANCE is the Kotlin return value that the processor's function type
                    // requires.
                    return Unit.INSTANCE;
                });
            }
        }
        return parameters;
    }

    private void updatePreviewResolution(Capabilities capabilities, V viewHolder, boolean zoomIn) {
        if (zoomIn) {
            selectedResolution = chooseResolution(capabilities.getPreviewResolutions());
            // height and width are passed swapped. A 1600 by 1200 selection becomes Resolution(1200, 1600).
            if (selectedResolution != null) {
                viewHolder.getCameraView().setPreviewResolution(new Resolution(
                        selectedResolution.height, selectedResolution.width));
            }
        }
    }

    private Resolution chooseResolution(Collection<Resolution> rawSizes) {
        // The width cap copies into a new list, while the aspect filter removes entries in place
        // from whichever list results. With maxWidth 1280, 1600x1200 is dropped and 1280x960 beats
        // 640x480 on height.
        Collection<Resolution> sizes = rawSizes;
        if (maxWidth != -1) {
            sizes = filterByMaxWidth(rawSizes);
        }
        filterByAspectRatio(sizes);
        return pickLargest(sizes);
    }

    private Collection<Resolution> filterByMaxWidth(Collection<Resolution> rawSizes) {
        ArrayList<Resolution> sizes = new ArrayList<>();
        for (Resolution s : rawSizes) {
            // Widths equal to the cap are kept.
            if (s.width <= maxWidth) {
                sizes.add(s);
            }
        }
        return sizes;
    }

    private Resolution pickLargest(Collection<Resolution> rawSizes) {
        // An empty collection gives null, meaning no resolution. When sizes
        // tie, the first is kept.
        if (rawSizes.isEmpty()) {
            return null;
        }
        Resolution largest = rawSizes.iterator().next();
        for (Resolution size : rawSizes) {
            // Only height is compared; since both callers filter to about 4:3 first, a larger
            // height also means a larger width.
            if (size.height > largest.height) {
                largest = size;
            }
        }
        return largest;
    }

    /**
     * Implemented by CameraBaseActivity. requestLocation runs after the first capabilities are
     * applied, and onCameraError receives both library errors and failures inside start.
     */
    public interface PresenterCallback {
        void requestLocation();
        void onCameraError(CameraException e);
    }

    /**
     * Copies into a mutable ArrayList so the filters can remove entries without altering the
     * library's collection.
     */
    private Collection<Resolution> toList(Iterable<Resolution> rawSizes) {
        ArrayList<Resolution> sizes = new ArrayList<>();
        for (Resolution s : rawSizes) {
            sizes.add(s);
        }
        return sizes;
    }

    /**
     * Gets each preview frame once a first apply has attached the frame processor.
     */
    public interface PhotoResultCallback {
        void onPhotoResult(Frame frame);
    }
}
