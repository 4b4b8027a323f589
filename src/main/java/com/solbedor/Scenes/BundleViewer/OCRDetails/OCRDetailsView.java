/*
 * Calls a presenter makes to update the OCR details screen: replacing or appending OCR items, page
 * images, the PDF action, sharing and the empty state.
 */
package com.solbedor.Scenes.BundleViewer.OCRDetails;

import com.solbedor.Network.Model.OCRModel;
import com.solbedor.Network.Model.UrlModel;

import java.util.ArrayList;

public interface OCRDetailsView {
    void addOcrItems(ArrayList<OCRModel> ocrArray);

    void setOcrItems(ArrayList<OCRModel> ocrArray);

    void showShareDialog(String sharingTitle, ArrayList<String>data);

    void showPdf(String title, String pdfUrl);

    void setPdfActionVisible(boolean visible);

    void showPages(ArrayList<UrlModel> images);

    void showEmptyState();
}
