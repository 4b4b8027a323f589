/*
 * Actions the OCR details screen asks of its presenter: load, open the PDF, share.
 */
package com.solbedor.Scenes.BundleViewer.OCRDetails;

public interface OCRDetailsPresenter {
    void loadData();

    void openPdfAction();

    void share();
}
