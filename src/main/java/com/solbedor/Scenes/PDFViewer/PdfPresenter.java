/*
 * Presenter operations for one viewer PDF: load, download, delete, check and share.
 */
package com.solbedor.Scenes.PDFViewer;

public interface PdfPresenter {

	void loadOrDownload();

	boolean deleteFile();

	boolean isFileDownloaded();

	void checkFileExists();

	void cancelDownload();

	void sharePdf();
}
