/*
 * Decides whether a single PDF is shown from local storage or fetched first, and passes download
 * results back to the screen. loadOrDownload looks for the stored copy in the pdfFiles folder
 * under the app files directory, named after the given file name plus _0.pdf. If it is there it is
 * shown; otherwise a FileDownloadTask is started with this object as its listener. The task's
 * callbacks forward progress, errors and results to the view, and a successful result is opened
 * from the path the task reports. pdfFolder is assigned only inside isFileDownloaded, so that
 * method must have run before loadPdfFile, deleteFile or sharePdf touch the folder.
 */
package com.solbedor.Scenes.PDFViewer;

import com.solbedor.Utils.FileDownloadTask;

import java.io.File;
import java.util.ArrayList;

public class PdfPresenterImpl implements PdfPresenter, FileDownloadTask.DownloadListener {

	private File pdfFolder;
	private PdfScreen view;
	private FileDownloadTask downloadTask;
	private String fileName;
	private String downloadUrl;
	private String downloadedFile;

	public PdfPresenterImpl(PdfScreen view, String fileName, String pdfUrl) {
		this.view = view;
		this.fileName = fileName;
		this.downloadUrl = pdfUrl;
	}

	@Override
	public void loadOrDownload() {
		if (isFileDownloaded()) {
			loadPdfFile(false);
		} else {
			startDownload();
		}
	}

	private void loadPdfFile(boolean useTempPath) {
		File filePath;
		if (pdfFolder.exists()) {
			if(!useTempPath) filePath = new File(pdfFolder, fileName + "_0" + ".pdf");
			else filePath = new File(downloadedFile);

			if (filePath.exists()) {
				view.showPdf(filePath);
			}
		}
	}

	private void startDownload() {
		ArrayList<String> sources = new ArrayList<>();
		sources.add(downloadUrl);
		// The folder name and extension here match the pdfFiles folder and .pdf suffix that the
		// lookup methods build their paths from.
		downloadTask = new FileDownloadTask(view.getContext(), "pdfFiles", fileName, ".pdf");
		downloadTask.setListener(this);
		downloadTask.prepareDirectory();
		downloadTask.execute(sources.toArray(new String[sources.size()]));
		view.showDownloadStarted();
	}

	@Override
	public boolean deleteFile() {
		File filePath;
		boolean fileRemoved = false;
		if (pdfFolder.exists()) {
			filePath = new File(pdfFolder, fileName + "_0" + ".pdf");

			if (filePath.exists()) {
				fileRemoved = filePath.delete();
			}
		}
		return fileRemoved;
	}

	@Override
	public boolean isFileDownloaded() {
		File filePath;
		pdfFolder = new File(view.getContext().getFilesDir(), "pdfFiles");
		boolean fileExists = false;

		if (!pdfFolder.exists()) {
			return false;
		} else {
			filePath = new File(pdfFolder, fileName + "_0" + ".pdf");
			fileExists = filePath.exists();
		}

		return fileExists;
	}

	@Override
	public void checkFileExists() {
		view.onFileChecked(isFileDownloaded());
	}

	@Override
	public void cancelDownload() {
		if (downloadTask != null) {
			// The listener is cleared before cancelling so no further callback reaches the view;
			// the stored file at the fixed name is then deleted.
			downloadTask.setListener(null);
			downloadTask.cancel(true);
			deleteFile();
		}
	}

	@Override
	public void sharePdf() {
		File filePath;
		if (pdfFolder.exists()) {
			filePath = new File(pdfFolder, fileName + "_0" + ".pdf");
			view.onShareRequested(filePath);
		}
	}

	@Override
	public void onError(int messageId) {
		view.showMessage(messageId);
	}

	@Override
	public void onComplete(ArrayList<String> result) {
		if (result != null && result.size() > 0) {
			view.onDownloadSucceeded();
			downloadedFile = result.get(0);
			loadPdfFile(true);
		}
		// Cleared on every completion, so a later cancelDownload does nothing and the finished
		// file is kept.
		downloadTask = null;
	}

	@Override
	public void onNoFiles() {
		view.onDownloadFailed();
	}

	@Override
	public void onProgress(int progress) {
		view.onDownloadProgress(progress);
	}
}
