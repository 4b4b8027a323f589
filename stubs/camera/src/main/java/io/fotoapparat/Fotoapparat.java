// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat, not served): a simulated phone camera filming SimulatedScene.
// While started it hands an NV21 preview frame to the frame processor on its own thread about ten times a second;
// takePicture() gives a JPEG of the same scene. Camera work runs in order on one background thread, as on a device.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.JpegQualitySelectorsKt;
import io.fotoapparat.view.CameraView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

public class Fotoapparat {
    private static final Set<LensPosition> LENSES = set(LensPosition.Back.INSTANCE, LensPosition.Front.INSTANCE);
    /** A fresh answer each time, as a camera reports it when opened: the caller may change its sets. */
    private static Capabilities capabilities() {
        return new Capabilities(
                set(Flash.Off.INSTANCE, Flash.Torch.INSTANCE),
                set(FocusMode.Auto.INSTANCE, FocusMode.ContinuousFocusPicture.INSTANCE),
                set(new Resolution(1920, 1080), new Resolution(1600, 1200), new Resolution(640, 480)),
                set(new Resolution(1280, 720), new Resolution(640, 480), new Resolution(320, 240)));
    }

    private final CameraView view;
    private final ScaleType scaleType;
    private final CameraErrorListener errorListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService camera = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Fotoapparat camera");
        thread.setDaemon(true);
        return thread;
    });

    // camera-thread state
    private Function1<Iterable<Resolution>, Resolution> previewSelector;
    private Function1<Iterable<Resolution>, Resolution> pictureSelector;
    private Function1<IntRange, Integer> jpegSelector;
    private Flash flash = Flash.Off.INSTANCE;
    private Resolution pictureSize;
    private int jpegQuality;
    private volatile Thread frames;
    private volatile Frame preview;
    private volatile Function1<Frame, Unit> frameProcessor;

    Fotoapparat(FotoapparatBuilder builder) {
        view = builder.view;
        scaleType = builder.scaleType;
        errorListener = builder.errorListener;
        previewSelector = builder.previewResolution;
        pictureSelector = builder.photoResolution;
        jpegSelector = builder.jpegQuality;
    }

    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder(context);
    }

    public void start() {
        camera.execute(this::open);
    }

    public void stop() {
        camera.execute(this::close);
    }

    public PendingResult<Capabilities> getCapabilities() {
        return new PendingResult<>(camera.submit(Fotoapparat::capabilities));
    }

    public void updateConfiguration(UpdateConfiguration update) {
        camera.execute(() -> guarded(() -> {
            if (update.getFocusMode() != null) {
                // A focus mode is only checked against the capabilities and then dropped, because
                // the simulated picture does not depend on it; Fotoapparat sets it on the camera.
                pick(update.getFocusMode(), capabilities().getFocusModes(), "focus mode");
            }
            if (update.getFlashMode() != null) {
                flash = pick(update.getFlashMode(), capabilities().getFlashModes(), "flash mode");
                if (frames != null) {
                    showPreview(preview.getSize());
                }
            }
            if (update.getFrameProcessor() != null) {
                frameProcessor = update.getFrameProcessor();
            }
        }));
    }

    // a new full configuration: highest resolutions, flash off, no frame processor
    public void switchTo(Function1<Iterable<LensPosition>, LensPosition> lensPosition, CameraConfiguration configuration) {
        // The configuration argument is never read in this stub, unlike Fotoapparat, which applies
        // it to the new camera; the lens selector is only checked for a non-null pick, and the
        // same simulated scene is filmed whichever lens it returns.
        camera.execute(() -> guarded(() -> {
            pick(lensPosition, LENSES, "lens position");
            boolean running = frames != null;
            close();
            previewSelector = Fotoapparat::largest;
            pictureSelector = Fotoapparat::largest;
            jpegSelector = JpegQualitySelectorsKt.manualJpegQuality(90);
            flash = Flash.Off.INSTANCE;
            frameProcessor = null;
            if (running) {
                open();
            }
        }));
    }

    /**
     * The lens set here is fixed at back and front, so any selector that accepts either lens gives
     * true; Fotoapparat instead asks the device which cameras it has.
     */
    public boolean isAvailable(Function1<Iterable<LensPosition>, LensPosition> selector) {
        return selector.invoke(LENSES) != null;
    }

    public PhotoResult takePicture() {
        return new PhotoResult(camera.submit(() -> {
            if (frames == null) {
                throw new IllegalStateException("Camera is not started");
            }
            return SimulatedScene.jpeg(SimulatedScene.sensor(pictureSize.width, pictureSize.height, lit()), jpegQuality);
        }));
    }

    static Resolution largest(Iterable<Resolution> resolutions) {
        Resolution largest = null;
        for (Resolution r : resolutions) {
            if (largest == null || r.width * r.height > largest.width * largest.height) {
                largest = r;
            }
        }
        return largest;
    }

    private void open() {
        guarded(() -> {
            if (frames != null) {
                return;
            }
            Resolution previewSize = pick(previewSelector, capabilities().getPreviewResolutions(), "preview resolution");
            pictureSize = pick(pictureSelector, capabilities().getPictureResolutions(), "picture resolution");
            Integer quality = jpegSelector.invoke(new IntRange(0, 100));
            if (quality == null) {
                throw new CameraException("No JPEG quality selected", null);
            }
            jpegQuality = quality;
            showPreview(previewSize);
            Thread thread = new Thread(this::deliverFrames, "Fotoapparat frames");
            thread.setDaemon(true);
            frames = thread;
            thread.start();
        });
    }

    private void close() {
        if (frames != null) {
            frames = null;
            main.post(() -> view.showPreview(null));
        }
    }

    private void showPreview(Resolution size) {
        preview = new Frame(size, SimulatedScene.nv21(SimulatedScene.sensor(size.width, size.height, lit())),
                SimulatedScene.SENSOR_ROTATION);
        BufferedImage upright = SimulatedScene.upright(size.height, size.width, lit());
        Bitmap picture = Bitmap.createBitmap(SimulatedScene.argb(upright), upright.getWidth(), upright.getHeight(),
                Bitmap.Config.ARGB_8888);
        main.post(() -> {
            view.setScaleType(scaleType);
            view.setPreviewResolution(size);
            view.showPreview(picture);
        });
    }

    private void deliverFrames() {
        while (frames == Thread.currentThread()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            Function1<Frame, Unit> processor = frameProcessor;
            Frame frame = preview;
            if (processor != null && frames == Thread.currentThread()) {
                try {
                    processor.invoke(new Frame(frame.getSize(), frame.getImage().clone(), frame.getRotation()));
                } catch (RuntimeException e) {
                    Log.e("Fotoapparat", "Frame processor failed", e);
                }
            }
        }
    }

    private boolean lit() {
        return flash instanceof Flash.Torch;
    }

    private void guarded(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            CameraException error = e instanceof CameraException ? (CameraException) e : new CameraException(String.valueOf(e.getMessage()), e);
            main.post(() -> errorListener.onError(error));
        }
    }

    private static <T> T pick(Function1<Iterable<T>, T> selector, Set<T> available, String what) {
        T picked = selector.invoke(available);
        if (picked == null) {
            throw new CameraException("No " + what + " selected from " + available, null);
        }
        return picked;
    }

    @SafeVarargs
    private static <T> Set<T> set(T... items) {
        return new LinkedHashSet<>(Arrays.asList(items));
    }
}
