package com.solbedor.Utils.Base.camera;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Utils.ScreenUtils;

import d.a.i.c_2;
import d.a.r.e_2;
import d.a.r.j;

import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.f_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.Unit;

/**
 * Drives the camera device. It picks 4:3 sizes, sizes the preview to the screen width and forwards
 * errors. A start may rebuild the device once, as described in initCamera.
 */
public abstract class CameraPresenter<V extends CameraViewHolder> {

    private f_2 selectedResolution;

    /**
     * -1 means no cap; otherwise chooseResolution drops sizes whose e exceeds it.
     */
    private int maxWidth = -1;
    protected d.a.a_2 cameraDevice;
    // camera errors are reported only while this is set
    protected boolean reportErrors = true;
    // recalculate the preview resolution on every preview refresh
    protected boolean forceResolutionUpdate;
    protected PhotoResultCallback photoResultCallback;

    private PresenterCallback callback;
    /**
     * Set once when the first start found no resolution. The rebuilt device then has no resolution
     * selector.
     */
    private boolean resolutionLocked;

    // hook for subclasses, called after the camera capabilities are applied
    protected void onCapabilitiesApplied(d.a.f.a_2 capabilities, V viewHolder) {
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

    private d.a.b_2 createBuilder(final Context context, final V viewHolder) {
        d.a.b_2 builder = d.a.a_2.a(context);
        builder.a(viewHolder.getCameraView());
        builder.a(d.a.r.f_2.a(100));
        // Errors are logged and forwarded only while reportErrors is true.
        builder.a(cameraException -> {
            if (reportErrors) {
                Crashlytics.logException(cameraException);
                callback.onCameraError(cameraException);
            }
        });
        // Keeps sizes within 0.02 of 4:3, then takes the one with the largest f.
        builder.b(iterable -> {
            Collection<f_2> sizes = toList((Iterable) iterable);
            filterByAspectRatio(sizes);
            return pickLargest(sizes);
        });
        builder.a(ScaleType.CenterInside);

        if (!resolutionLocked) {
            // The chosen size is stored because calculatePreviewHeight reads it later.
            builder.c(iterable -> {
                selectedResolution = chooseResolution(toList((Iterable) iterable));
                return selectedResolution;
            });
        }

        if (viewHolder.getFocusView() != null) {
            builder.a(viewHolder.getFocusView());
        }
        return builder;
    }

    public void start(final Context context, final V viewHolder) {
        // A RuntimeException from building or starting is reported as a CameraException with an
        // empty message.
        try {
            cameraDevice = createBuilder(context, viewHolder).a();
            startPreview();
            initCamera(context, viewHolder);
        } catch (RuntimeException e) {
            callback.onCameraError(new CameraException("", e));
        }
    }

    private Collection<f_2> filterByAspectRatio(Collection<f_2> sizes) {
        Iterator<f_2> iterator = sizes.iterator();
        while (iterator.hasNext()) {
            f_2 s = iterator.next();
            // e/f must be within 0.02 of 4/3, about 1.333. So 1600/1200 is kept, while 1920/1080 =
            // 1.778 is removed.
            if (Math.abs((double)s.e / s.f - 4.0 / 3.0) > 0.02) {
                iterator.remove();
            }
        }
        return sizes;
    }

    protected void refreshPreview(final V viewHolder) {
        // Posted through a Handler so the capabilities call runs on a later loop pass. zoomIn is
        // false, so the resolution changes only when forceResolutionUpdate is set.
        new Handler().post(() -> cameraDevice.a().a(capabilities -> {
            if (capabilities != null) {
                applyCapabilities(capabilities, viewHolder, false);
            }
        }));
    }

    void startPreview() {
        cameraDevice.b();
    }

    void stopPreview() {
        cameraDevice.c();
    }

    public void setReportErrors(boolean reportErrors) {
        this.reportErrors = reportErrors;
    }

    protected void applyPreviewLayout(final Context context, V viewHolder) {
        ViewGroup.LayoutParams layoutParams = viewHolder.getCameraView().getLayoutParams();
        layoutParams.height = calculatePreviewHeight(context);
        viewHolder.getCameraView().setLayoutParams(layoutParams);
    }

    /**
     * Needs selectedResolution. For example, 1600 over 1200 on a 1080-wide screen gives 1440.
     */
    private int calculatePreviewHeight(Context mContext) {
        // keeps the aspect ratio of the selected resolution across the screen width
        return (int) ((double) selectedResolution.e / selectedResolution.f * ScreenUtils.getScreenWidth(mContext));
    }

    private void initCamera(final Context context, final V viewHolder) {
        cameraDevice.a().a(capabilities -> {
            if (capabilities != null) {
                // With no resolution chosen on the first pass, the device is stopped and rebuilt
                // once. resolutionLocked prevents a second rebuild, and the else branch then picks
                // the size from the capabilities.
                if (selectedResolution == null && !resolutionLocked) {
                    resolutionLocked = true;
                    cameraDevice.c();
                    cameraDevice = null;
                    start(context, viewHolder);
                } else {
                    applyCapabilities(capabilities, viewHolder, true);
                    applyPreviewLayout(context, viewHolder);
                    callback.requestLocation();
                }
                // Reporting is switched back on after any capabilities result.
                setReportErrors(true);
            }
        });
    }

    private void applyCapabilities(d.a.f.a_2 capabilities, V viewHolder, boolean zoomIn) {
        updatePreviewResolution(capabilities, viewHolder, zoomIn || forceResolutionUpdate);
        cameraDevice.a(buildParameters(zoomIn).a());
        onCapabilitiesApplied(capabilities, viewHolder);
        // The overlay is hidden only once the capabilities have been applied.
        viewHolder.getOverlayView().setVisibility(View.GONE);
    }

    protected c_2.a_2 buildParameters(boolean takePhoto) {
        final c_2.a_2 parameters = c_2.k();
        parameters.b(j.a(e_2.b(), e_2.a(), e_2.c()));

        if (takePhoto) {
            if (photoResultCallback != null) {
                // The callback is checked again inside, since the field may be cleared before a
                // frame arrives.
                parameters.c(previewFrame -> {
                    if (photoResultCallback != null) {
                        photoResultCallback.onPhotoResult(previewFrame);
                    }
                    return Unit.INSTANCE;
                });
            }
        }
        return parameters;
    }

    private void updatePreviewResolution(d.a.f.a_2 capabilities, V viewHolder, boolean zoomIn) {
        if (zoomIn) {
            selectedResolution = chooseResolution(capabilities.j());
            // f and e are passed swapped. A 1600 by 1200 selection becomes f_2(1200, 1600).
            viewHolder.getCameraView().setPreviewResolution(new f_2(
                    selectedResolution.f, selectedResolution.e));
        }
    }

    /**
     * The width cap builds a new list. The aspect filter then removes in place, from that list or
     * from rawSizes when there is no cap.
     */
    private f_2 chooseResolution(Collection<f_2> rawSizes) {
        Collection<f_2> sizes = rawSizes;
        if (maxWidth != -1) {
            sizes = filterByMaxWidth(rawSizes);
        }
        filterByAspectRatio(sizes);
        return pickLargest(sizes);
    }

    private Collection<f_2> filterByMaxWidth(Collection<f_2> rawSizes) {
        ArrayList<f_2> sizes = new ArrayList<>();
        for (f_2 s : rawSizes) {
            if (s.e <= maxWidth) {
                sizes.add(s);
            }
        }
        return sizes;
    }

    private f_2 pickLargest(Collection<f_2> rawSizes) {
        // The collection must be non-empty, or next() throws NoSuchElementException. When sizes
        // tie, the first is kept.
        f_2 largest = rawSizes.iterator().next();
        for (f_2 size : rawSizes) {
            if (size.f > largest.f) {
                largest = size;
            }
        }
        return largest;
    }

    public interface PresenterCallback {
        void requestLocation();
        void onCameraError(CameraException e);
    }

    /**
     * Copied into an ArrayList because filterByAspectRatio removes through its iterator.
     */
    private Collection<f_2> toList(Iterable<f_2> rawSizes) {
        ArrayList<f_2> sizes = new ArrayList<>();
        for (f_2 s : rawSizes) {
            sizes.add(s);
        }
        return sizes;
    }

    public interface PhotoResultCallback {
        void onPhotoResult(d.a.o.a_2 frame);
    }
}
