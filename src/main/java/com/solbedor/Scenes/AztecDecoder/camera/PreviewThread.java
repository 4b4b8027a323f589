/*
 * Runs barcode recognition on camera preview frames in a background loop, one frame at a time.
 * Each pass asks the listener for a frame through onReadyForFrame, then blocks on the frameReady
 * semaphore until onPreviewFrame, onPreviewError or stopDecoding releases it. The frame array and
 * width are written by the camera callbacks and read by the loop after that semaphore hand-off.
 * Results go to the listener as onDecoded or onNoResult.
 */
package com.solbedor.Scenes.AztecDecoder.camera;

import android.graphics.ImageFormat;

import java.util.concurrent.Semaphore;

import pl.zalnozo.pspbarcodereader.PspBarcodeReader;
import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;

public class PreviewThread extends Thread implements CameraWrapper.PreviewCallback {

    private final PspBarcodeReader reader;
    private final FrameListener listener;
    private final int height;
    /**
     * Holds the buffer handed to the camera and then the latest preview data; recognize reads it
     * after each release.
     */
    private byte[] frame;
    private int width;
    private boolean stopped = false;
    private volatile boolean frameFailed = false;
    /**
     * Starts with zero permits, so run blocks until a callback or stopDecoding releases one; each
     * release lets one pass continue.
     */
    private Semaphore frameReady;

    public PreviewThread(PspBarcodeReader reader, int width, int height, FrameListener listener) {
        this.reader = reader;
        this.width = width;
        this.height = height;
        this.listener = listener;
        this.frameReady = new Semaphore(0);
    }

    public void prepareBuffer(CameraWrapper cameraWrapper) {
        int bufferSize;
        // The buffer is allocated only once; later calls reuse frame, which after a capture is the
        // array the camera delivered.
        if (frame == null) {
            float bits = ImageFormat.getBitsPerPixel(cameraWrapper.getPreviewFormat()) / (float) 8; // bytes per pixel of the preview format
            // Example: a 12-bit format at 1280x720 gives 1.5 bytes per pixel and
            // ceil(1280*720*1.5*1.2) = 1,658,880 bytes. A format reporting -1 bits per pixel gives
            // a negative size; the exception is caught and frame stays null.
            bufferSize = (int) Math.ceil(width * height * bits * 1.2f);// frame size with 20% headroom
            try {
                frame = new byte[bufferSize];
            } catch (NegativeArraySizeException e) {
                e.printStackTrace();
            }
        }
        cameraWrapper.setCallbackBufferWithPreview(this, frame);
    }

    public void stopDecoding() {
        // The release wakes a run loop blocked in acquire so it can see the flag and leave.
        stopped = true;
        frameReady.release();
    }

    @Override
    public void onPreviewError(CameraWrapper cameraWrapper, Throwable throwable) {
        // Unregisters the callback so no further frames arrive until the next prepareBuffer.
        cameraWrapper.setPreviewCallback(null);
        listener.onError(throwable);
        frameFailed = true;
        frameReady.release();
    }

    @Override
    public void onPreviewFrame(byte[] previewImageData, CameraWrapper cameraWrapper, Integer previewSize) {
        this.frame = previewImageData;
        this.setWidth(previewSize);
        // One frame per request: the callback is removed so the camera stops writing into frame
        // while it is recognized, until the loop asks again.
        cameraWrapper.setPreviewCallback(null);
        listener.onFrameCaptured();
        frameReady.release();
    }

    @Override
    public void run() {
        String decoded;

        while (!this.stopped) {
            listener.onReadyForFrame(this);
            try {
                frameReady.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt does not end the thread; the loop re-checks stopped and asks for
                // another frame.
                continue;
            }
            // A preview error also releases the semaphore; ask for a new frame instead of decoding.
            if (frameFailed) {
                frameFailed = false;
                continue;
            }
            // Re-checked because stopDecoding also releases the semaphore; in that case the loop
            // breaks without decoding.
            if (!stopped) {
                decoded = reader.recognize(this.frame, this.width, this.height);
                // A null or empty result counts as no result.
                if (decoded != null && decoded.length() > 0) {
                    listener.onDecoded(decoded);
                } else {
                    listener.onNoResult();
                }
            } else {
                break;
            }
        }
    }

    private void setWidth(Integer param) {
        // A null size leaves width unchanged; height is never updated.
        if (param == null)
            return;
        else if (param != width) {
            width = param;
        }
    }

    public interface FrameListener {
        void onError(Throwable err);
        void onDecoded(String data);
        void onNoResult();
        void onReadyForFrame(PreviewThread previewThread);
        void onFrameCaptured();
    }
}
