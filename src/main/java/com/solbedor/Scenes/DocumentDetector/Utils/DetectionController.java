/*
 * Ties together OpenCV loading, a saved on/off detection mode, a DocumentDetectThread and the
 * layout's ContourDrawingView. loadOpenCv sets openCvReady once OpenCV and the native library are
 * loaded; enableDetection then starts the detection thread and shows the overlay, camera frames
 * given to passFrame go to that thread, and each contour it reports is handed to the view through
 * deliverContour. disableDetection hides the overlay and stops the thread. enableDetection called
 * before OpenCV is ready shows the overlay but starts no detection thread, and frames are dropped
 * until a later call starts one.
 */
package com.solbedor.Scenes.DocumentDetector.Utils;

import android.content.Context;
import android.view.View;

import com.solbedor.R;
import com.solbedor.Scenes.DocumentDetector.DocumentDetectorLayout;

import io.fotoapparat.preview.Frame;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class DetectionController {

    private boolean openCvReady;

    private DetectorSettings prefs;

    private DocumentDetectThread finder;

    private BaseLoaderCallback loaderCallback;

    private DetectionListener listener;

    public interface DetectionListener {
        void onCenterReported(int framesToCook, Point center);

        void onContourLost();

        void onContourAccepted();

        void onError(Throwable cause);

        void onMessage(String message);
    }

    public DetectionController(Context context, final DocumentDetectorLayout layout, DetectionListener callback) {
        // The loader callback and preferences are set up first: updateIcon reads the saved mode
        // through isEnabled, and loadOpenCv uses the callback.
        initLoader(context);
        initPrefs(context);

        listener = callback;
        // The view gets the same listener, so its contour events reach the caller directly.
        layout.getContourView().initialize(callback);
        updateIcon(context, layout, false);
    }

    /**
     * Bind to the asyncronous OpenCV loading
     *
     * @param context The context to bind to
     */
    private void initLoader(Context context) {
        loaderCallback = new BaseLoaderCallback(context) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    case LoaderCallbackInterface.SUCCESS: {
                        // OpenCV success alone is not enough: openCvReady is set only after the
                        // native library also loads, and a link failure is passed to the base
                        // callback as INIT_FAILED.
                        try {
                            System.loadLibrary("psp-native");
                            openCvReady = true;
                        } catch (UnsatisfiedLinkError e) {
                            super.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
                        }
                        break;
                    }
                    default:
                        super.onManagerConnected(status);
                }
            }
        };
    }

    private void initPrefs(Context context) {
        prefs = new DetectorSettings(context, "documentDetectorPrefs");
    }

    /**
     * Creates the callback that receives contours from the detection thread
     */
    private DocumentDetectThread.DetectionListener createFinderCallback(final DocumentDetectorLayout layout) {
        DocumentDetectThread.DetectionListener callback = new DocumentDetectThread.DetectionListener() {

            @Override
            public void onDetected(MatOfPoint2f contourPoints, io.fotoapparat.parameter.Resolution size) {
                // Contours from the detection thread go straight to the view, which runs them
                // through its tracker.
                deliverContour(layout, contourPoints, size);
            }

            @Override
            public void onError(Throwable cause) {
                listener.onError(cause);
            }
        };

        return callback;
    }

    private void startFinder(DocumentDetectorLayout layout) {
        // At most one detection thread, and only once OpenCV reports ready.
        if (finder == null && openCvReady) {
            finder = new DocumentDetectThread(createFinderCallback(layout));
            finder.start();
        }
    }

    private void showOverlay(final DocumentDetectorLayout layoutDetect) {
        // The view is shown, its tracker and contours are cleared, and only then the render thread
        // starts; startRenderThread does nothing while the surface is missing, and
        // onSurfaceTextureAvailable starts it later.
        if (layoutDetect.getContourView() != null) {
            layoutDetect.getContourView().setVisibility(View.VISIBLE);
            layoutDetect.getContourView().getView().requestLayout();
            resetDetection(layoutDetect);
            layoutDetect.getContourView().discardContours();
            layoutDetect.getContourView().startRenderThread();
        }
    }

    private void hideOverlay(final DocumentDetectorLayout layoutDetect) {
        if (layoutDetect.getContourView() != null) {
            // The render thread is stopped and joined before the view is hidden.
            layoutDetect.getContourView().stopRenderThread();
            layoutDetect.getContourView().setVisibility(View.INVISIBLE);
        }
    }

    private void refreshState(final DocumentDetectorLayout layoutDetect) {
        if (isEnabled()) {
            enableDetection(layoutDetect);
        } else {
            disableDetection(layoutDetect);
        }
    }

    public void resetDetection(final DocumentDetectorLayout layoutDetect) {
        if (layoutDetect.getContourView() != null) {
            layoutDetect.getContourView().clearDetection();
        }
    }

    public void commitStableContour(final DocumentDetectorLayout layoutDetect) {
        layoutDetect.getContourView().commitContour();
    }

    /**
     * Enable document border detection
     *
     * @param layoutDetect The layout that contains the detector elements
     */
    public void enableDetection(DocumentDetectorLayout layoutDetect) {

        startFinder(layoutDetect);
        showOverlay(layoutDetect);
    }

    /**
     * Terminates the DocumentDetectThread
     */
    private void stopFinder() {
        if (finder != null) {
            finder.stopDetection();
            // Clearing the reference lets a later startFinder create a new thread.
            finder = null;
        }
    }

    /**
     * Clear all references for border detection
     *
     * @param layoutDetect The layout that contains the detector elements
     */
    public void disableDetection(DocumentDetectorLayout layoutDetect) {
        hideOverlay(layoutDetect);
        stopFinder();
    }

    /**
     * Initialize OpenCV analysis
     *
     * @param context The application context
     */
    public void loadOpenCv(Context context) {
        // initDebug succeeds when OpenCV ships inside the app, so the callback runs at once;
        // otherwise loading goes through the OpenCV Manager asynchronously.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.
                    initAsync("4.0.1", context, loaderCallback);
        } else {
            loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    public MatOfPoint2f fetchStableContour(final DocumentDetectorLayout layoutDetect) {
        // Null until a contour is accepted by the view's onLost or committed; showOverlay discards
        // it.
        return layoutDetect.getContourView().getStableContour();
    }

    public void passFrame(Frame frame) {
        if (finder != null) {
            // Frames arriving while detection is off or before OpenCV is ready are dropped.
            finder.submitFrame(frame);
        }
    }

    public void toggleDetection(Context context, final DocumentDetectorLayout layoutDetect) {
        // 7 means detection enabled, 9 means disabled
        int command = isEnabled() ? 9 : 7;
        prefs.setMode(command);

        // The new mode is applied at once, then the icon and message follow it.
        refreshState(layoutDetect);
        updateIcon(context, layoutDetect, true);
    }

    private void updateIcon(Context context, final DocumentDetectorLayout layoutDetect, boolean displayMessage) {

        // update the icon to reflect click action
        layoutDetect.getDetectButton().setImageResource(isEnabled()
                ? R.drawable.ic_description_off_white_24dp
                : R.drawable.ic_description_white_24dp);

        // Messages appear only on user toggles, not at construction.
        if (displayMessage) {
            listener.onMessage(context.getString(isEnabled() ? R.string.document_detection_on : R.string.document_detection_off));
        }
    }

    public boolean isEnabled() {
        // Any stored mode other than 7 reads as disabled.
        return prefs.getMode() == 7;
    }

    /**
     * Deliver the detected contour to the UI
     *
     * @param layoutDetect The layout the detector is bound to
     * @param contour      The detected contour interpolates the document edges
     * @param size         The size of the analysed frame
     */
    private void deliverContour(final DocumentDetectorLayout layoutDetect, final MatOfPoint2f contour, final io.fotoapparat.parameter.Resolution size) {
        // Contours are dropped if the layout has no contour view.
        if (layoutDetect.getContourView() != null) {
            layoutDetect.getContourView().submitFrame(contour, size);
        }
    }

    public io.fotoapparat.parameter.Resolution fetchFrameSize(final DocumentDetectorLayout layoutDetect) {
        // The size recorded with the latest contour, or null before any contour arrives.
        return layoutDetect.getContourView().getFrameSize();
    }
}
