/*
 * Turns one ModuleDetailModel into calls on the view. loadData shows the Photo URLs as pages,
 * parses each JSON entry in values into OCR rows, and shows or hides the PDF action. It also
 * stores the PDF URL that openPdfAction sends later, so loadData has to run first. share gathers
 * the photo URLs plus one OCR-type URL and passes their strings to the share dialog.
 */
package com.solbedor.Scenes.BundleViewer.OCRDetails;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Network.Model.OCRModel;
import com.solbedor.Network.Model.UrlModel;
import com.solbedor.Utils.GsonParser;

import java.util.ArrayList;

public class OCRDetailsPresenterImpl implements OCRDetailsPresenter {

    private String pdfUrl;
    private OCRDetailsView view;
    private ModuleDetailModel moduleDetail;

    public OCRDetailsPresenterImpl(OCRDetailsView view, ModuleDetailModel moduleDetail) {
        this.view = view;
        this.moduleDetail = moduleDetail;
    }

    @Override
    public void loadData() {
        ArrayList<UrlModel> photoUrls = getPhotoUrls();
        view.showPages(photoUrls);
        loadOcrValues();
        updatePdfState();
    }

    @Override
    public void share() {
        ArrayList<UrlModel> photoUrls = getPhotoUrls();
        // The OCR URL, when there is one, goes after all photos. For types [Photo, PolicyOCR,
        // Photo] the shared order is photo1, photo2, then the OCR URL.
        UrlModel ocrUrl = findOcrUrl();
        if (ocrUrl != null) {
            photoUrls.add(ocrUrl);
        }

        ArrayList<String> urls = new ArrayList<>(photoUrls.size());
        for (UrlModel url : photoUrls) {
            urls.add(url.url);
        }

        view.showShareDialog(moduleDetail.label, urls);
    }

    private UrlModel findOcrUrl() {
        UrlModel ocrUrl = null;
        // Returns the first URL whose type is PVR, InvoiceOCR or PolicyOCR, ignoring any later
        // match. It returns null when none matches.
        for (UrlModel url : moduleDetail.urls) {
            if (url.type.equals("PVR")
                    || url.type.equals("InvoiceOCR")
                    || url.type.equals("PolicyOCR")) {
                return url;
            }
        }
        return ocrUrl;
    }

    private ArrayList<UrlModel> getPhotoUrls() {
        ArrayList<UrlModel> list = new ArrayList<>();
        for (UrlModel url: moduleDetail.urls) {
            if (url.type.equals("Photo")) {
                list.add(url);
            }
        }
        return list;
    }

    private void loadOcrValues() {
        // Only the first entry replaces the list, and later non-empty entries append to it. For
        // values ["[a,b]", "[]", "[c]"] the view gets a and b, then c. If the first entry parses
        // empty, the empty state is shown and later entries still append.
        for (int i = 0; i < moduleDetail.values.size(); ++i) {
            String value = moduleDetail.values.get(i);
            ArrayList<OCRModel> ocrItems = GsonParser.parseJsonArray(value, OCRModel[].class);
            if (ocrItems.size() > 0) {
                if (i == 0) {
                    view.setOcrItems(ocrItems);
                } else {
                    view.addOcrItems(ocrItems);
                }
            } else {
                if (i == 0) {
                    view.showEmptyState();
                }
            }
        }
        // A values list with no entries at all also ends in the empty state.
        if (moduleDetail.values.size() == 0) {
            view.showEmptyState();
        }
    }

    private void updatePdfState() {
        pdfUrl = getUrlByType("Pdf");
        // An empty string from getUrlByType means there is no Pdf URL, which hides the action.
        if (!pdfUrl.equals("")) {
            view.setPdfActionVisible(true);
        } else {
            view.setPdfActionVisible(false);
        }
    }

    @Override
    public void openPdfAction() {
        // pdfUrl stays null until loadData has run updatePdfState.
        view.showPdf(moduleDetail.ID, pdfUrl);
    }

    // Returns the last URL of the given type, or an empty string if none matches.
    private String getUrlByType(String type) {
        String result = "";
        for (UrlModel model: moduleDetail.urls) {
            if (model.type.equals(type)) {
                result = model.url;
            }
        }
        return result;
    }

}
