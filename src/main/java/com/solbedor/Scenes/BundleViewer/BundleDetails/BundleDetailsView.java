/*
 * Screen contract for bundle details: it shows a loaded bundle or an error, and through
 * RequestExecutor it also runs the presenter's requests.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails;

import com.solbedor.Network.Model.ModuleDetailModel;
import com.solbedor.Utils.Base.RequestExecutor;

import java.util.ArrayList;

public interface BundleDetailsView extends RequestExecutor {
    void showBundle(int id, ArrayList<ModuleDetailModel> modules, String zipUrl, boolean sharingDisabled);
    void showErrorMessage(String errorMessage);
}
