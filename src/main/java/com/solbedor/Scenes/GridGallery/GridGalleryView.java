/*
 * Screen operations that the presenter and the thumbnail adapter call on the fragment: showing
 * photos or the empty state, opening viewers, tracking the selection, and updating the PDF button
 * and the menu.
 */
package com.solbedor.Scenes.GridGallery;

import com.solbedor.Network.Model.UrlModel;

import java.util.ArrayList;

public interface GridGalleryView {
    void displayPhotos(String moduleTitle, ArrayList<UrlModel> urls);
    void showEmptyGallery(int resId);
    void openGallery(int position, ArrayList<UrlModel> urlModels);
    void openPdfViewer(String moduleId, String url);
    void removeSelectedUrl(UrlModel urlModel);
    void addSelectedUrl(UrlModel urlModel);
    void hidePdfButton();
    void showPdfButton();
    void refreshOptionsMenu();
    void onSelectionStarted();
}
