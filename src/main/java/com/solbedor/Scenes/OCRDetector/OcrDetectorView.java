/*
 * Screen contract for the OCR detector: scanning and camera actions, plus showing results, offline
 * messages and error resets.
 */
package com.solbedor.Scenes.OCRDetector;

import com.solbedor.Network.Model.OcrListModel;
import com.solbedor.Utils.Base.ScanView;

import pl.zalnozo.unifiedcamera.cameraapi.ICameraAction;

public interface OcrDetectorView extends ScanView, ICameraAction {
	void showOcrList(OcrListModel ocrModel);

	void showNoNetwork(String message);

	void resetOnError();
}
