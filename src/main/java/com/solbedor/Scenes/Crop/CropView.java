/*
 * Callbacks through which the presenter reports progress, success, errors, cancellation and failed
 * cancellation.
 */
package com.solbedor.Scenes.Crop;

import com.solbedor.Utils.StoredImageModel;

public interface CropView {
    void showProgress();

    void showCancelFailed();

    void onDetectionCancelled();

    void onDetectionError(Throwable e);

    void onOutOfMemory();

    void onDetectionSuccess(StoredImageModel result);
}
