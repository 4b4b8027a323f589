/*
 * Callback that receives a finished OcrDataModel from the OCR flow.
 */
package com.solbedor.Scenes.OCRDetector;

import com.solbedor.Scenes.OCRDetector.ocr.model.OcrDataModel;

public interface OcrDataCallback {
    void onOcrData(OcrDataModel dataModel);
}
