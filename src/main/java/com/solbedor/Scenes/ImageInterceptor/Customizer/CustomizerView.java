/*
 * View side of the customizer: loading and send-failure display, the folder, path and mime name
 * the upload form reads, and the scaling start signal.
 */
package com.solbedor.Scenes.ImageInterceptor.Customizer;

import com.solbedor.Scenes.ImageInterceptor.ScalingViewCallback;
import com.solbedor.Utils.Base.ScanView;

public interface CustomizerView extends ScanView, ScalingViewCallback
{
	void setLoading(boolean loading);
	void onSendFailed();
	String getFolderName();
	String getFilePath();
	String getMimeName();
	void onScalingStart();
}
