package pl.zalnozo.unifiedcamera.cameraapi.imageoperations;

import android.annotation.TargetApi;
import android.media.Image;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.cameranew.CameraApiNew;

/**
 * Klasa wykonująca obróbkę zrobionego zdjęcia
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ImageSaver implements Runnable {

    /**
     * Zdjęcie do obróbki
     */
    private final Image image;

    /**
     * Zwrotki na docelowy Activity
     */
    private CameraApiNew.PictureListener callback;


    /**
     * Tworzy zadanie obróbki zrobionego zdjęcia
     *
     * @param image - zrobione zdjecie
     * @param callback - callback do zwrotki
     */
    public ImageSaver(Image image, CameraApiNew.PictureListener callback) {
        this.image = image;
        this.callback = callback;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        ByteBuffer buffer = null;
        try {
            // Only plane 0 is read, so the whole captured picture must be in the first plane.
            buffer = image.getPlanes()[0].getBuffer();

            byte[] array = new byte[buffer.remaining()];

            buffer.get(array);

            // On an out-of-memory, null pointer or illegal-state error the listener gets null
            // instead, so receivers must handle a null array.
            callback.onDataGot(array);
        } catch (OutOfMemoryError |
                NullPointerException |
                IllegalStateException ex) {
            // wyswietlamy callstack
            Log.getStackTraceString(ex);
            // przekazanie błedu przez callback
            callback.onDataGot(null);

        } finally {
            if (buffer != null) {
                buffer.clear();
            }
            // zwalniamy image
            if (image != null) {
                // The image is closed on every path, after the listener has returned.
                image.close();
            }
        }
    }
}
