/*
 * Callback contract through which background document processing hands back each finished image or
 * a failure, on top of RequestExecutor.
 */
package com.solbedor.Scenes.DocumentDetector;

import com.solbedor.Utils.Base.RequestExecutor;
import com.solbedor.Utils.StoredImageModel;

public interface DocumentDetectionListener extends RequestExecutor {
    void addImage(StoredImageModel image);

    void onError(Throwable e);
}
