package com.solbedor.Scenes.VideoRecorder.camera;

import java.util.List;

import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;
import pl.zalnozo.unifiedcamera.cameraapi.utils.BaseCameraSizeCalculator;

/**
 * Sizes for recording: the recorded frame is the largest picture size, the preview is the largest
 * one of the frame's aspect ratio, fitted to the display.
 */
public class VideoSizeCalculator extends BaseCameraSizeCalculator {

    @Override
    public void calculate(int screenWidth, int screenHeight) {
        calculatedPictureSize = getMaxSize(picturesSizes);
        List<CameraWrapper.CameraSize> sizes = filterSizesWithRange(previewSizes, 1920, 320);
        if (sizes.isEmpty()) {
            sizes = previewSizes;
        }
        calculatedPreviewSize = getMaxSize(filterSizesWithRatio(sizes, calculatedPictureSize.width, calculatedPictureSize.height));
        // The camera's sizes are landscape; the fitted view size is turned back to a portrait display.
        boolean portrait = screenWidth < screenHeight;
        TempSize viewSize = fitSizeWithDisplay(calculatedPreviewSize, portrait ? screenHeight : screenWidth,
                portrait ? screenWidth : screenHeight, false);
        calculatedViewSize = portrait ? new TempSize(viewSize.getHeight(), viewSize.getWidth()) : viewSize;
    }
}
