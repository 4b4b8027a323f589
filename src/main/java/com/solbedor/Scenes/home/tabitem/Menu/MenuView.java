package com.solbedor.Scenes.home.tabitem.Menu;

import android.content.Context;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.FormModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Utils.Base.RequestExecutor;

import java.util.ArrayList;

/**
 * The presenter runs its requests through the RequestExecutor methods, executeCached and
 * executeRetrofit.
 */
public interface MenuView extends RequestExecutor
{
	/**
	 * Called whenever the presenter changes its current id, whether from a stored configuration or
	 * from the server's default pairing.
	 */
	void setCurrentConfigurationId(String id);

	/**
	 * Typed as Object, but the adapters cast the result to LayoutInflater, so implementations must
	 * return one.
	 */
	Object getInflater(); // returns Fragment layout inflater
	
	/**
	 * Used by the adapters to build font icon drawables.
	 */
	Context getActivityContext(); // returns Fragment context
	
	/**
	 * Shown as the detail of the blocked-configuration message.
	 */
	String getBlockedReason(); // returns configuration blocked reason

	boolean hasActiveConfiguration(); // checks the presence of active configuration

	void showBlocked(ConfigurationModel defaultConfiguration); // shows the blocked configuration message
	
	void showError(String message); // shows error message

	void showReauthentication(ConfigurationModel configuration); // shows the re-authentication message
	
	void showErrorResId(int resId); // shows error message from resource id
	
	void showAlertMessageResource(int messageRes); // shows the alert panel with a message from resource id

	/**
	 * The presenter passes 1 before displaying a configuration and 0 after, and only when progress
	 * was requested.
	 */
	void setProgressVisibility(int visibility); // sets the progress view visibility value

	void showMessage(int res, String message); // shows the specified message from resource id

	void showMessageResource(int resId); // shows message from resource id
	
	void setTitle(String title); // sets the fragment title
	
	void setConfigurationName(String name); // sets the fragment configuration name view
	
	void setConfigurationId(String configurationId); // sets the ID of the configuration being displayed

	/**
	 * Receives the id of the first form of a configuration whose id is in range.
	 */
	void setFormId(String formId);

	void removeBlockedReason(String configurationId); // clears the stored blocked reason of this configuration

	void showMenuContent(); // show menu main view
	
	void showNoItemsView(); // show no items view
		
	void showConfigurationView(); // show configuration overview view

	void showFormsView(); // show forms list view

	void showModules(ArrayList<ModuleModel> modules); // sets the fragment module list

	void showForms(ArrayList<FormModel> forms); // sets the fragment form list

	void showLoadError(); // shows the logo failed to load view

	void showLogoLoading(); // shows the logo loading view

	void showThumbnail(String path); // sets the fragment logo/thumbnail to the specified path image

	void showFormList(); // sets the fragment form list

	void hideLoadingIndicator(); // hides the activity view of the fragment

	/**
	 * Sent with the pairing and configuration-check requests.
	 */
	String getAuthToken(); // returns the active configuration access token

	void openPhoto(ModuleModel module); // opens photo module for the provided data

	void openDocument(ModuleModel module); // opens document module for the provided data

	void openTvr(ModuleModel module); // opens tvr module for the provided data

	void openSignature(ModuleModel module); // opens signature module for the provided data

	void openAudio(ModuleModel module); // opens audio module for the provided data

	void openVideo(ModuleModel module); // opens video module for the provided data

	void openBarcode(ModuleModel module); // opens barcode module for the provided data

	/**
	 * The position is the row index in the form list.
	 */
	void openForm(FormModel form, int position);
}
