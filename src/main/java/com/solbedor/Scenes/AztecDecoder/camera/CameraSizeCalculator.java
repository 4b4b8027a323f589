/*
 * Chooses a camera preview size and the matching on-screen view size for the decoder preview.
 */
package com.solbedor.Scenes.AztecDecoder.camera;

import java.util.List;

import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;
import pl.zalnozo.unifiedcamera.cameraapi.utils.BaseCameraSizeCalculator;

public class CameraSizeCalculator extends BaseCameraSizeCalculator {

    @Override
    public void calculate(int screenWidth, int screenHeight) {
        CameraWrapper.CameraSize maxSize = this.getMaxSize(this.previewSizes);
        boolean landscape;
        int width;
        int height;

        // Swap the display dimensions unless both camera and display are wider than tall
        if (maxSize.width > maxSize.height && screenWidth > screenHeight) {
            width = screenWidth;
            height = screenHeight;
            landscape = false;
        }
        else {
            // Example: a portrait screen 1080x1920 with a largest camera size of 1920x1080 lands
            // here, giving width 1920, height 1080 and landscape true.
            width = screenHeight;
            height = screenWidth;
            landscape = true;
        }
        // Keeps the sizes that pass the library range filter with bounds 1280 and 400, then those
        // matching the width/height ratio, and takes the smallest that remains.
        List<CameraWrapper.CameraSize> filtered = this.filterSizesWithRange(this.previewSizes, 1280, 400);
        filtered = this.filterSizesWithRatio(filtered, width, height);
        this.calculatedPreviewSize = this.getMinSize(filtered);

        TempSize tempViewSize = this.fitSizeWithDisplay(calculatedPreviewSize, width, height, false);

        // When the dimensions were swapped, the fitted size is swapped back so the view size
        // follows the screen's own orientation; in the example the fitted width and height are
        // exchanged.
        if (landscape)
            this.calculatedViewSize = new TempSize(tempViewSize.getHeight(), tempViewSize.getWidth());
        else
            this.calculatedViewSize = tempViewSize;
    }
}
