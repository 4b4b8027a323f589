/*
 * Calls the presenter makes on the details screen, plus request execution inherited from
 * RequestExecutor, which the presenter uses for cached and bitmap requests.
 */
package com.solbedor.Scenes.ConfigurationDetails;

import com.solbedor.Utils.Base.RequestExecutor;

import java.io.File;

public interface ConfigurationDetailsView extends RequestExecutor {
	void showConfiguration(String configId);
	File getFilesDir();
	void showError(String message);
	void updateLogo(String thumbnail, String customLogo);
	void showErrorResource(int errorResource);
	void resetLoadingState();
	void setRemovable(boolean canRemove);
	void navigateBack();

	void showAztecCode(String aztecCode);
}
