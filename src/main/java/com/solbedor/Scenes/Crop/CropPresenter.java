/*
 * Start and cancel operations that the crop screen calls on its document processing.
 */
package com.solbedor.Scenes.Crop;

import com.solbedor.Utils.StoredImageModel;

import org.opencv.core.Point;

public interface CropPresenter {
    void startDetection(StoredImageModel image, Point[] contour, int rotation, String parentPath);

    void cancelDetection();
}
