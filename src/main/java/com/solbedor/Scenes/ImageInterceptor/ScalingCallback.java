/*
 * Callbacks for image scaling, implemented by presenters that pass themselves to ImageScalingTask:
 * progress, size totals, failure and final lists.
 */
package com.solbedor.Scenes.ImageInterceptor;

import com.solbedor.Utils.StoredImageLists;
import com.solbedor.Utils.StoredImageModel;

import java.util.List;

public interface ScalingCallback {
    void reportProgress(int current);

    void showSizes(int targetView, List<StoredImageModel> images);

    void onScalingFailed(Throwable exception);

    void showScalingResult(StoredImageLists result, boolean shouldSave);
}
