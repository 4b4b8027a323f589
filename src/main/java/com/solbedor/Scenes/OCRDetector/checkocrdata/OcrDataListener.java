/*
 * Defines callbacks for loaded OCR results with a message, and for changes to the loading state.
 */
package com.solbedor.Scenes.OCRDetector.checkocrdata;

import com.solbedor.Network.Model.OCRModel;

import java.util.List;

public interface OcrDataListener {
    void onDataLoaded(String message, List<OCRModel> ocrResults);
    void onLoadingChanged(boolean isLoading);
}
