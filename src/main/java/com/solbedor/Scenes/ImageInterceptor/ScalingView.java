/*
 * View contract for the interceptor screen: shows images, errors and captures, supplies upload
 * title, name and description, and takes scaling callbacks.
 */
package com.solbedor.Scenes.ImageInterceptor;

import com.solbedor.Utils.Base.ScanView;
import com.solbedor.Utils.StoredImageModel;

import java.util.ArrayList;

public interface ScalingView extends ScanView, ScalingViewCallback {
    void showImages(ArrayList<StoredImageModel> fourthImages);

    void showError();

    String getUploadName();

    String getUploadDescription();

    String getUploadTitle();

    void addImage(StoredImageModel file);

    void onImagesUpdated();
}
