/*
 * Runs on-device text recognition on camera preview frames on its own thread. onFrame stores the
 * latest NV21 bytes and frame size and releases a semaphore permit; run waits on that permit and
 * submits the bytes to the Firebase recognizer, whose asynchronous result is appended to one
 * FrameCollection and passed to the listener. The busy flag makes onFrame skip frames while a
 * recognition is in flight, and stopDetection sets stopped and releases a permit so a waiting run
 * loop can exit. If the recognizer is not operational, the constructor reports an error and leaves
 * the semaphore null, so frames are ignored.
 */
package com.solbedor.Scenes.OCRDetector.ocr;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.Log;

import com.google.android.gms.vision.text.TextRecognizer;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.solbedor.Utils.Base.camera.CameraMarker;

import io.fotoapparat.preview.Frame;

import java.util.List;
import java.util.concurrent.Semaphore;

public class TextDetectingThread extends Thread implements CameraMarker {

    public interface Listener {
        void onFramesReady(FrameCollection collection);
        void onError(Throwable e);
    }

    /**
     * One permit per accepted frame; run blocks on it between frames.
     */
    private Semaphore frameSignal;
    private boolean stopped = false;
    private io.fotoapparat.parameter.Resolution cameraParams;
    private FirebaseVisionTextRecognizer recognizer;
    /**
     * Set when a frame is submitted and cleared on success, failure or thrown error, so only those
     * paths let new frames in.
     */
    private boolean busy;
    private Listener listener;
    /**
     * Created once per thread, so frame counts accumulate across every recognition result of this
     * thread.
     */
    private FrameCollection frames;
    private byte[] frameBytes;
    private int rotation;

    public TextDetectingThread(Context context, Listener listener) {
        // Checks availability before building anything; on failure the listener is called here on
        // the constructing thread.
        if (isRecognizerOperational(context)) {
            frameSignal = new Semaphore(0);
            FirebaseVision firebaseVision = FirebaseVision.getInstance();
            this.recognizer = firebaseVision.getOnDeviceTextRecognizer();
            this.listener = listener;
            this.frames = new FrameCollection();
        }
        else {
            listener.onError(new RecognizerNotOperationalWarning());
        }

    }

    private boolean isRecognizerOperational(Context context) {
        // Uses a throwaway Play Services recognizer only to ask whether on-device recognition is
        // available, then releases it.
        TextRecognizer detector = new TextRecognizer.Builder(context).build();
        boolean operational = detector.isOperational();
        detector.release();
        return operational;
    }

    private void processFrame() {
        // Nothing is submitted until onFrame has stored a non-empty image.
        if (frameBytes != null && frameBytes.length > 0) {
            busy = true;

            // Width and height come from the same frame as the bytes, and rotation is in quarter
            // turns set by setRotationDegrees.
            FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder()
                    .setFormat(ImageFormat.NV21)
                    .setWidth(cameraParams.width)
                    .setHeight(cameraParams.height)
                    .setRotation(rotation)
                    .build();
            // Asynchronous: this returns at once and the loop goes back to waiting while busy
            // stays set until a listener clears it.
            recognizer.processImage(FirebaseVisionImage.fromByteArray(frameBytes, metadata))
                    .addOnSuccessListener(text -> onTextBlocks(text.getTextBlocks()))
                    .addOnFailureListener(e -> {
                        Log.e("TextDetectingThread",Log.getStackTraceString(e));
                        busy = false;
                    });
        }
    }

    public void stopDetection() {
        stopped = true;
        if (frameSignal != null) {
            // Wakes a run loop blocked in acquire so it can see stopped and exit.
            frameSignal.release();
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            if (frameSignal != null) {
                try {
                    // Blocks until onFrame or stopDetection releases a permit.
                    frameSignal.acquire();
                } catch (InterruptedException e) {
                    Log.getStackTraceString(e);
                        // Restores the interrupt flag, and the loop then ends.
                        Thread.currentThread().interrupt();
                    break;
                }

                try {
                    // Runs once even after a stop wakes the loop; any result then is dropped by
                    // onTextBlocks.
                    processFrame();
                } catch (Throwable e) {
                    // Errors thrown while submitting are reported without ending the loop.
                    handleError(e);
                }
            }
        }
    }

    private void handleError(Throwable e) {
        // Cleared first so the next camera frame is accepted after the pause.
        busy = false;
        listener.onError(e);

        try {
            // Pauses the loop 200 ms after each error before waiting for another frame.
            Thread.sleep(200);
        } catch (InterruptedException ie) {
            Log.getStackTraceString(ie);
            Thread.currentThread().interrupt();
        }
    }

    // Converts degrees to the recognizer's quarter-turn rotation value.
    void setRotationDegrees(int degrees) {
        // Integer division: 270 gives 3 and 90 gives 1, while 135 truncates to 1.
        this.rotation = degrees / 90;
    }

    private void onTextBlocks(List<FirebaseVisionText.TextBlock> blocks) {
        // Results for a stopped thread are dropped and busy stays set, so no more frames are
        // accepted.
        if (!stopped) {
            frames.addFrame(blocks);
            // Passes the whole accumulated collection each time, not just this frame, and addFrame
            // may have skipped this one.
            listener.onFramesReady(frames);
            busy = false;
        }
    }

    public void onFrame(Frame frame) {
        // Frames arriving while a recognition is in flight are skipped rather than queued.
        if (frameSignal != null && !busy) {
            cameraParams = frame.getSize();
            try {
                frameBytes = frame.getImage();
            } catch (OutOfMemoryError e) {
                // The permit is still released below, so the loop runs processFrame with the
                // previously stored bytes, or skips it when none are stored.
                listener.onError(e);
            } finally {
                frameSignal.release();
            }
        }
    }
}
