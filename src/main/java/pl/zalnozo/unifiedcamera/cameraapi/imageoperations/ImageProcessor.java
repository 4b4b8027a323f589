package pl.zalnozo.unifiedcamera.cameraapi.imageoperations;

import android.annotation.TargetApi;
import android.media.Image;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.cameranew.CameraApiNew;
import pl.zalnozo.unifiedcamera.cameraapi.utils.CameraType;

/**
 * Wykonuje operacje na ramce pobranej z podgladu
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ImageProcessor implements Runnable {

    /**
     * Ramka obrazu
     */
    private final Image image;

    /**
     * Callback do zwrotki
     */
    private CameraApiNew.PreviewProcessorListener callback;

    private CameraType cameraType;

    /**
     * Konstruktor operujący na ramce obrazu.
     *
     * @param image - ramka obrazu
     * @param callback - callback do wyniku
     * @param cameraType - typ kamery decydujacy o sposobie obrobki
     */
    public ImageProcessor(Image image, CameraApiNew.PreviewProcessorListener callback, CameraType cameraType) {
        this.image = image;
        this.callback = callback;
        this.cameraType = cameraType;
    }

    /**
     * Concatenates all three planes of the image into one array
     */
    private byte[] concatenatePlanes() {
        // The planes are copied in Y, U, V order from each buffer's current position, and each get
        // advances that position.
        Image.Plane yPlane = image.getPlanes()[0];
        Image.Plane uPlane = image.getPlanes()[1];
        Image.Plane vPlane = image.getPlanes()[2];
        int yLenght = yPlane.getBuffer().remaining();
        int uLenght = uPlane.getBuffer().remaining();
        int vLenght = vPlane.getBuffer().remaining();

        // For example, Y of 1000 bytes and U and V of 499 bytes each give a 1998-byte array, with
        // U starting at offset 1000 and V at 1499.
        byte[] byteBuffer = new byte[yLenght + uLenght + vLenght];

        yPlane.getBuffer().get(byteBuffer, 0, yLenght);
        uPlane.getBuffer().get(byteBuffer, yLenght, uLenght);
        vPlane.getBuffer().get(byteBuffer, yLenght + uLenght, vLenght);

        return byteBuffer;
    }

    private byte[] getYPlane() {
        ByteBuffer yPlane = image.getPlanes()[0].getBuffer();

        byte[] byteBuffer = new byte[yPlane.remaining()];

        yPlane.get(byteBuffer);

        return byteBuffer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        try {
            try {

                if (image == null)
                    throw new NullPointerException("cannot be null");

                // For both camera types the receiver gets the Y plane's row stride, which can be
                // larger than the image width.
                int rowStride = image.getPlanes()[0].getRowStride();

                // Other camera types produce no callback, but the frame is still closed in the
                // finally block.
                if (cameraType == CameraType.CAMERA_DETECTOR) {
                    // Concatenates Y, U and V planes
                    callback.onFrameProcessed(concatenatePlanes(), rowStride);
                } else if(cameraType == CameraType.CAMERA_DECODER) {
                    // luminance data ONLY
                    callback.onFrameProcessed(getYPlane(), rowStride);
                }
            } catch (NullPointerException npLength) {
                Log.e("ImageProcessor", Log.getStackTraceString(npLength));
                if (callback != null) {
                    callback.onFrameProcessingError(npLength);
                }
            } finally {
                if (image != null) {
                    // The frame is closed whether or not the callback returned normally.
                    image.close();
                }
            }
        } catch (IllegalStateException ise) {
            Log.e("ImageProcessor", Log.getStackTraceString(ise));
            if (callback != null) {
                callback.onFrameProcessingError(ise);
            }
        }
        catch (Throwable ex)
        {
            // Any other throwable goes to the listener as well, after the frame has been closed.
            callback.onFrameProcessingError(ex);
        }
    }
}
