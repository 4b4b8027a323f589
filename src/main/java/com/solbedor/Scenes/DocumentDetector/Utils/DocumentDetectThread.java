/*
 * Runs document detection on its own thread, fed by camera preview frames. submitFrame stores the
 * latest NV21 bytes and releases one semaphore permit. run waits on that permit, converts the
 * bytes to BGR, asks the contour detector for a quad and hands the result, possibly null, to the
 * listener. The processing flag makes submitFrame drop frames while one is pending or being
 * processed. stopDetection ends the loop, after which the buffers and detector state are released
 * on this thread.
 */
package com.solbedor.Scenes.DocumentDetector.Utils;

import android.util.Log;

import com.solbedor.Utils.Base.camera.CameraMarker;

import java.util.concurrent.Semaphore;

import io.fotoapparat.preview.Frame;
import io.fotoapparat.parameter.Resolution;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.imgproc.Imgproc;

/**
 * Thread for processing preview frames in the background and reporting detection results to a listener
 */

public class DocumentDetectThread extends Thread implements CameraMarker {
    private boolean stopped = false;
    /**
     * Starts with no permits, so run blocks until a frame is submitted or detection is stopped.
     */
    private Semaphore frameSignal = new Semaphore(0);
    private DetectionListener listener;
    private final DocumentContourDetector detector = new DocumentContourDetector();
   private byte[] frameData;
    private Resolution resolution;
    private volatile boolean processing;
    private Mat gray;
    private Mat rgb;
    private double minArea;

    public DocumentDetectThread(DetectionListener listener) {
        this.listener = listener;
    }

    private void handleError(Throwable t) {
        processing = false;
        listener.onError(t);
        try {
            // Pauses 200 ms after reporting the error, before the loop waits for the next frame.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Log.getStackTraceString(e);
            Thread.currentThread().interrupt();
        }
    }

    private void releaseBuffers() {
        if (gray != null) gray.release();
        if (rgb != null) rgb.release();
        detector.release();
    }

    private void allocateBuffers() {
        // The threshold is 5% of the full frame's pixels, so 1920x1080 gives 103,680. The detector
        // compares a quarter of it against contour areas at its halved size.
        this.minArea = resolution.width * resolution.height * 0.05;
        if (gray != null) gray.release();
        if (rgb != null) rgb.release();
        // An NV21 frame is a full-size Y plane followed by interleaved V/U at half resolution in
        // both axes, so it fills 1.5 times the height in single-channel rows.
        gray = new Mat(resolution.height + (resolution.height / 2), resolution.width, CvType.CV_8UC1);
        rgb = new Mat(resolution.height + (resolution.height / 2), resolution.width, CvType.CV_8UC3);
    }

    private void processFrame() {
        MatOfPoint2f result = null;
        processing = true;
        // With no data the listener still receives a null result.
        if (frameData != null && frameData.length > 0) {
            gray.put(0, 0, frameData);
            Imgproc.cvtColor(gray, rgb, Imgproc.COLOR_YUV2BGR_NV21);
            result = detector.findDocumentContoure(rgb, minArea);
        }

        processing = false;
        // After stopDetection, the wake-up pass still runs, but its result is not reported.
        if (!stopped) {
            listener.onDetected(result, resolution);
        }


    }


    public void stopDetection() {
        stopped = true;
        // The extra permit wakes a run loop blocked in acquire so it can see the stopped flag.
        if (frameSignal != null)
            frameSignal.release();
    }

    @Override
    public void run() {
        while (!stopped) {
            if (frameSignal != null) {
                try {
                    frameSignal.acquire();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.getStackTraceString(e);
                    continue;
                }
                try {
                    processFrame();
                } catch (Throwable t) {
                    handleError(t);
                }
            }
        }

        releaseBuffers();


    }

    public void submitFrame(Frame frame) {
        // Frames that arrive while one is pending or processing are dropped, not queued.
        if (!processing && frameSignal != null) {
            processing = true;
            try {
                // Buffers are allocated on the first frame and again only when the frame width
                // changes.
                if (resolution == null || resolution.width != frame.getSize().width) {
                    resolution = frame.getSize();
                    allocateBuffers();
                }

                frameData = frame.getImage();
            } catch (OutOfMemoryError e) {
                listener.onError(e);
            } finally {
                frameSignal.release();
            }
        }
    }

    public interface DetectionListener {
        /**
         * docOutline is null when no quad passed the detector's checks. Otherwise it holds four
         * corners in the frame's pixel coordinates.
         */
        void onDetected(MatOfPoint2f docOutline, Resolution resolution);

        void onError(Throwable e);
    }
}
