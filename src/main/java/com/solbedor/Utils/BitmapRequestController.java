/*
 * Fetches an image by URL and saves it to a file in two stages. loadImage wraps the URL in a
 * BitmapRequest and hands it to the subclass's executeRequest. On success a BitmapSaveTask is
 * built for that URL and then run on the bitmap, and its result reaches onImageSaved with path,
 * name and URL. Download failures reach onError, while save failures go to the errorHandler passed
 * in, not to onError.
 */
package com.solbedor.Utils;

import android.graphics.Bitmap;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.solbedor.Network.request.BitmapRequest;
import com.solbedor.Utils.Base.BaseErrorShowingActivity;

public abstract class BitmapRequestController {

    private BitmapSaveTask task;
    private StringCallback errorHandler;
    private String outputName;
    private FileSaver imageSaver;

    public BitmapRequestController(StringCallback errorHandler, String outputName, FileSaver imageSaver) {
        this.errorHandler = errorHandler;
        this.outputName = outputName;
        this.imageSaver = imageSaver;
    }

    public abstract void onImageSaved(String imagePath, String imageName, String imageUrl);

    public abstract void onError(String errString);

    public abstract void executeRequest(BitmapRequest imageRequest, RequestListener<Bitmap> imageListener);

    public void loadImage(final String imageUrl) {
        // Each save task reports the URL of its own request as imageUrl in onImageSaved.
        RequestListener<Bitmap> imageListener = new RequestListener<Bitmap>() {

            @Override
            public void onRequestSuccess(Bitmap bitmap) {
                // Must come before onBitmapLoaded, which runs the task this call stores in the
                // task field.
                startSaveTask(imageUrl);
                onBitmapLoaded(bitmap);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                String errorMessage = spiceException.getMessage();
                Throwable exception = spiceException.getCause();

                // The cause's message wins when present, e.g. a wrapped connection exception's
                // text replaces the generic request failure text.
                if (exception != null && exception.getMessage() != null) {
                    errorMessage = exception.getMessage();
                }

                onError(BaseErrorShowingActivity.formatError(errorMessage));
            }
        };

        BitmapRequest imageRequest = new BitmapRequest(imageUrl);
        executeRequest(imageRequest, imageListener);
    }

    private void startSaveTask(final String requestUrl) {
        task = new BitmapSaveTask(errorHandler, outputName, imageSaver) {
            @Override
            public void onSaved(String imagePath, String imageName) {
                onImageSaved(imagePath, imageName, requestUrl);
                // Drops the finished task so the field only holds a save that is still pending.
                task = null;
            }
        };
    }

    public void onBitmapLoaded(Bitmap bitmap) {
        task.execute(bitmap);
    }
}
