/*
 * Presenter operations on top of scaling callbacks, implemented by ScalingPresenter, which shows
 * images, and UrlScalingPresenter, which uploads them.
 */
package com.solbedor.Scenes.ImageInterceptor;

import com.solbedor.Utils.StoredImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface ScalingPresenterApi extends ScalingCallback {

    void onImageCaptured(File image);

    void showImages(ArrayList<StoredImageModel> images);

    void onImagesChanged(ArrayList<StoredImageModel> files);

    void startScaling(List<StoredImageModel> models, boolean shouldSave);

    File getCachedFile(String path);

    void cancelScaling();

}
