package com.solbedor.Scenes.home.tabitem.Menu;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Response.ResponseListener;

/**
 * Presenter for the menu tab. It also receives network results as a ResponseListener, so server
 * errors reach the view through onCodeReceived and onTextReceived.
 */
public interface MenuPresenter extends ResponseListener
{
	@Override
	void onCodeReceived(int code); // shows an error message from resource id

	@Override
	void onTextReceived(String message); // shows an error message

	void pairDefaultConfiguration(); // requests the default configuration pairing
	
	void checkConfigurationStatus(); // shows the blocked or re-authentication message of the active configuration
	
	void loadConfiguration(boolean showLoading); // displays the active configuration, or the first valid one
	
	void refreshConfiguration(); // checks the active configuration on the server
	
	/**
	 * The implementation holds "0" until a configuration is selected.
	 */
	String getCurrentId(); // returns current configuration id
	
	String getCurrentName(); // return current configuration name
	
	/**
	 * The server request is asynchronous, so the id may change after this returns.
	 */
	void selectDefaultConfiguration(); // selects the first valid configuration or requests the default one

	ConfigurationModel getConfiguration(String id); // returns the stored configuration by id

	ConfigurationModel getCurrentConfiguration(); // return current configuration
	
	void showAlertMessageResource(int messageRes); // shows the alert panel with this message

	void setCurrentId(String id); // set current configuration by id

	boolean hasConfigurations(); // has stored configurations
}
