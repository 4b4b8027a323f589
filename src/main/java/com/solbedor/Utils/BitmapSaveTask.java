package com.solbedor.Utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Utils.Base.BaseErrorShowingActivity;

import java.io.IOException;

/**
 * Saves only the first bitmap passed to execute; any others are ignored.
 */
public abstract class BitmapSaveTask extends AsyncTask<Bitmap, Object, String> {

    private StringCallback errorHandler;
    private String outputName;
    private FileSaver imageSaver;

    public BitmapSaveTask(StringCallback stringCallback, String outputName, FileSaver imageSaver) {
        this.errorHandler = stringCallback;
        this.outputName = outputName;
        this.imageSaver = imageSaver;
    }

    public abstract void onSaved(String imagePath, String imageName);

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        return saveBitmap(bitmaps[0]);
    }

    @Override
    protected void onPostExecute(String imagePath) {
        super.onPostExecute(imagePath);
        onSaved(imagePath, outputName);
    }

    /**
     * On IOException the error handler is called on the background thread and onSaved still gets
     * "" as the path.
     */
    private String saveBitmap(Bitmap image) {
        String imagePath = "";
        try {
            imagePath = imageSaver.saveThumbnail(image, outputName);
        } catch (IOException e) {
            Crashlytics.logException(e);
            errorHandler.onResult(BaseErrorShowingActivity.formatError(e.getMessage()));
        }

        return imagePath;
    }
}
