/*
 * Writes a bitmap to a file off the main thread with the given FileSaver and reports back on the
 * main thread. A failed save sends a formatted message to the error callback, and a successful one
 * calls onSaved with the returned path and the fixed output name.
 */
package com.solbedor.Utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Utils.Base.BaseErrorShowingActivity;

import java.io.IOException;

public abstract class BitmapSaveTask extends AsyncTask<Bitmap, Object, String> {

    private StringCallback errorHandler;
    private String outputName;
    private FileSaver imageSaver;
    private IOException saveError;

    public BitmapSaveTask(StringCallback stringCallback, String outputName, FileSaver imageSaver) {
        this.errorHandler = stringCallback;
        this.outputName = outputName;
        this.imageSaver = imageSaver;
    }

    public abstract void onSaved(String imagePath, String imageName);

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap is saved; execute must be given at least one.
        return saveBitmap(bitmaps[0]);
    }

    @Override
    protected void onPostExecute(String imagePath) {
        super.onPostExecute(imagePath);
        if (saveError != null) {
            errorHandler.onResult(BaseErrorShowingActivity.formatError(saveError.getMessage()));
            return;
        }
        onSaved(imagePath, outputName);
    }

    /**
     * On IOException the error is kept and passed to the error handler on the main thread, and
     * onSaved is not called.
     */
    private String saveBitmap(Bitmap image) {
        String imagePath = "";
        try {
            imagePath = imageSaver.saveThumbnail(image, outputName);
        } catch (IOException e) {
            Crashlytics.logException(e);
            // Kept for onPostExecute, which AsyncTask runs after this background step, so the
            // value is seen there.
            saveError = e;
        }

        return imagePath;
    }
}
