/*
 * Holds the module the fragment passes in and turns it into view calls. onModuleLoaded shows the
 * Photo-typed URLs or the empty state, updatePdfButton looks for a Pdf-typed URL and toggles the
 * button, and openPdf forwards that URL. updatePdfButton must follow onModuleLoaded with a
 * non-null module, because openPdf uses the pdfUrl it caches.
 */
package com.solbedor.Scenes.GridGallery;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.R;

import java.util.ArrayList;

public class GridGalleryPresenterImpl implements GridGalleryPresenter {

    private GridGalleryView view;
    private ModuleDetailModel module;
    private String pdfUrl;

    public GridGalleryPresenterImpl(GridGalleryView viewHolder) {
        view = viewHolder;
    }

    @Override public void onModuleLoaded(ModuleDetailModel module) {
        this.module = module;
        if (module != null) {
            view.displayPhotos(module.label, findPhotoUrls());
        } else {
            view.showEmptyGallery(R.string.gallery_title);
        }
    }

    /**
     * Returns the first URL typed exactly "Pdf", or "" when none matches, which updatePdfButton
     * reads as having no PDF.
     */
    private String findPdfUrl() {
        for (UrlModel url : module.urls) {
            if (url.type.equals("Pdf")) {
                return url.url;
            }
        }
        return "";
    }

    private ArrayList<UrlModel> findPhotoUrls() {
        ArrayList<UrlModel> photoUrls = new ArrayList<>();
        for (UrlModel url : module.urls) {
            if (url.type.equals("Photo")) {
                photoUrls.add(url);
            }
        }
        return photoUrls;
    }

    @Override public void openPdf() {
        view.openPdfViewer(module.ID, pdfUrl);
    }

    @Override public void updatePdfButton() {
        if (module == null) return;

        pdfUrl = findPdfUrl();
        if (!pdfUrl.equals("")) {
            view.showPdfButton();
        } else {
            view.hidePdfButton();
        }
    }

}
