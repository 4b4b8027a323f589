/*
 * Calls the grid screen makes on its presenter: load a module, update the PDF button, open the
 * PDF.
 */
package com.solbedor.Scenes.GridGallery;

import com.solbedor.Network.Model.ModuleDetailModel;

public interface GridGalleryPresenter {
    void updatePdfButton();
    void onModuleLoaded(ModuleDetailModel moduleDetail);
    void openPdf();
}
