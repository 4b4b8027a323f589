/*
 * Callbacks the presenter uses to drive the viewer screen, plus getContext for resolving the app
 * files directory.
 */
package com.solbedor.Scenes.PDFViewer;

import android.content.Context;

import java.io.File;

public interface PdfScreen {

	void showPdf(File filePath);

	void showDownloadStarted();

	void showMessage(int messageId);

	void onDownloadSucceeded();

	void onDownloadFailed();

	void onFileChecked(boolean fileExists);

	Context getContext();

	void onDownloadProgress(int progress);

	void onShareRequested(File filePath);

}
