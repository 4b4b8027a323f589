/*
 * Holds one OcrDataModel for the lifetime of the recorder and adds each recorded FrameCollection
 * to it as a page.
 */
package com.solbedor.Scenes.OCRDetector.ocr;

import android.os.Build;

import com.solbedor.Scenes.OCRDetector.ocr.model.OcrDataModel;

import java.util.ArrayList;
import java.util.List;

public class OcrDataRecorder {

    private OcrDataModel model;

    public OcrDataRecorder() {
        initModel();
    }

    private void initModel() {
        // Labels the model with the device manufacturer and model, the creation time in
        // milliseconds and an empty page list.
        this.model = new OcrDataModel(Build.MANUFACTURER + " " + Build.MODEL, System.currentTimeMillis(), new ArrayList<>());
    }

    public void recordFrames(FrameCollection frames) {
            // A null collection adds no page.
            if (frames == null) {
                return;
            }

            // Each call adds one page, so recording the same collection twice adds it twice.
            storeFrame(frames);
            List<FrameCollection.FrameData> lastTwo = frames.frames;
    }

    private void storeFrame(FrameCollection frames) {
            model.addPage(frames);
    }


    public OcrDataModel getModel() {
        return model;
    }
}
