package com.solbedor.Scenes.home.tabitem.Menu;

import android.graphics.Bitmap;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.request.listener.RequestListener;
import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Response.ResponseListener;
import com.solbedor.Network.SolbeDorApi;
import com.solbedor.Network.request.BitmapRequest;
import com.solbedor.Network.request.CheckConfigurationRequest;
import com.solbedor.Network.request.PairDefaultRequest;
import com.solbedor.R;
import com.solbedor.Scenes.home.tabitem.Menu.callbacks.ConfigurationBlockedCallback;
import com.solbedor.Scenes.home.tabitem.Menu.callbacks.ConfigurationMenuCallback;
import com.solbedor.Utils.AppInfo;
import com.solbedor.Utils.BitmapRequestController;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StringCallback;
import com.solbedor.storage.ConfigurationDatabase;
import com.solbedor.storage.MappedValuesDatabase;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the current configuration id and drives the menu view from the stored configurations. It
 * is also the StringCallback handed to the bitmap controller.
 */
public class MenuPresenterImpl implements MenuPresenter, ResponseListener, StringCallback
{

	/***
	 * 
	 * The current active configuration ID; initialized to "0"
	 * 
	 ***/

	private String currentId = "0";

	/***
	 * 
	 * The current active configuration name;
	 * 
	 ***/

	private String currentName;

	/***
	 * 
	 * The reference holder for view object
	 * 
	 ***/

	private MenuView view;

	/*** Configuration data access object ***/

	private ConfigurationDatabase configurationDao;

	/*** The mapped storage storage data access object ***/

	private MappedValuesDatabase storageDao;

	/*** The data access resource read/write handler ***/

	private FileSaver cacheManager;

	/*** The callback for the bitmap request ***/

	private BitmapRequestController requestCallback;

	/**
	 * Each request overwrites this field: checks use ConfigurationMenuCallback and pairing uses
	 * ConfigurationBlockedCallback.
	 */
	private com.solbedor.Network.ResponseListener<ConfigurationModel> configurationListener;

	/*** Initializes the object with its required resources */

	public MenuPresenterImpl(MenuView view, ConfigurationDatabase configurationDao, MappedValuesDatabase storageDao, FileSaver cacheManager)
	{
		super();
		this.view = view;
		this.configurationDao = configurationDao;
		this.storageDao = storageDao;
		this.cacheManager = cacheManager;
	}

	/*** Downloads the specified logo with the bitmap request handler ***/

	private void downloadLogo(String url)
	{
		requestCallback.loadImage(url);
	}

	/*** Sends a configuration check request for the active configuration ***/

	private void loadConfigurationDetails()
	{
		ConfigurationModel configuration = configurationDao.getConfigurationByGuid(currentId);
		if (configuration != null)
		{
			createLoadListener();
			CheckConfigurationRequest request = new CheckConfigurationRequest(configuration.hash, configuration.id, view.getAuthToken());
			view.executeCached(request, configurationListener);
		}
	}

	/*** Returns the first active configuration in storage ***/

	private ConfigurationModel findValidConfiguration() 
	{
		// A configuration counts as valid when its id parses to an integer from 0 to 100
		// inclusive. For example "42" is accepted, while "101" and "abc" are skipped.
		for (ConfigurationModel configuration : configurationDao.getConfigurations()) 
		{
			if (configuration == null)
			{
				return null;
			}
			try 
			{
				int value = Integer.parseInt(configuration.id);
				if (value >= 0 && value <= 100)
				{
					return configuration;
				}
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/*** Defines the callback for the bitmap request ***/

	private void createRequestCallback()
	{
		// Rebuilt on every display, so the controller receives the id that is current at that
		// moment.
		requestCallback = new BitmapRequestController(this, currentId, cacheManager)
		{
			@Override
			public void executeRequest(BitmapRequest request, RequestListener<Bitmap> listener)
			{
				view.executeRetrofit(request, listener);
			}

			@Override
			public void onError(String message)
			{
				view.hideLoadingIndicator();
				view.showLoadError();
				view.showError(message);
			}

			@Override
			public void onImageSaved(String path, String fileName, String suffix)
			{
				// The title becomes the saved file's last path segment. Storing the path lets
				// later displays show the file instead of downloading it again.
				view.setTitle(ImageStorage.lastPathSegment(path));
				updateStoredName(path);
				view.showThumbnail(path);
			}
		};
	}

	/*** Creates the callback for the configuration load request ***/

	private void createLoadListener()
	{
		configurationListener = new ConfigurationMenuCallback(this);
	}

	/*** Requests the default configuration from the server ***/

	private void fetchConfigurations()
	{
		// Only works when the view is a MenuFragment; any other MenuView throws ClassCastException
		// here.
		SolbeDorApi defaultApi = ExtendedSnpRestService.createRetrofitBuilder(((MenuFragment) view).getContext()).build().create(SolbeDorApi.class);
		PairDefaultRequest pairRequest = new PairDefaultRequest(view.getAuthToken());
		// The callbacks run later, after this method has returned. A response without a body
		// leaves the current id unchanged.
		pairRequest.buildCall(defaultApi).enqueue(new Callback<ConfigurationModel>()
		{
			@Override
			public void onFailure(Call<ConfigurationModel> call, Throwable throwable)
			{
				Crashlytics.log(throwable.getMessage());
				onCodeReceived(R.string.something_went_wrong);
			}

			@Override
			public void onResponse(Call<ConfigurationModel> call, Response<ConfigurationModel> response)
			{
				if (response.body() != null)
				{
					currentId = response.body().id;
					view.setCurrentConfigurationId(currentId);
				}
				else if (!response.isSuccessful())
				{
					onCodeReceived(R.string.something_went_wrong);
				}
			}
		});
	}

	/*** Checks the configuration stack and displays the first valid entry ***/

	@Override
	public void loadConfiguration(boolean showProgress)
	{
		// If the current id is not stored, a notice is shown only when the view has no active
		// configuration. The screen then falls back to the first valid configuration, and the
		// current id is updated, possibly later from the server.
		ConfigurationModel configuration = configurationDao.getConfigurationByGuid(currentId);
		if (configuration == null)
		{
			if(!view.hasActiveConfiguration())
			{
				showMessageResource(R.string.previous_configuration_deleted);
			}
			configuration = findValidConfiguration();
			selectDefaultConfiguration();
		}
		// Without a default one stored, the default is requested and nothing is shown yet.
		if (configuration != null)
		{
			displayConfiguration(configuration, showProgress);
		}
	}

	@Override
	public boolean hasConfigurations()
	{
		return configurationDao.getConfigurations() != null && configurationDao.getConfigurations().size() > 0;
	}

	/*** Displays error message for blocked configuration or re-authentication instruction ***/

	@Override
	public void checkConfigurationStatus()
	{
		ConfigurationModel defaultConfiguration = configurationDao.getConfigurationByGuid(currentId);
		// A blocked configuration takes precedence over the re-authentication prompt.
		if (defaultConfiguration != null && defaultConfiguration.isBlocked)
		{
			view.showBlocked(defaultConfiguration);
		}
		else if (defaultConfiguration != null && defaultConfiguration.userInfo != null && defaultConfiguration.userInfo.reauthenticate)
		{
			view.showReauthentication(defaultConfiguration);
		}
	}

	/*** Returns the current active configuration ***/

	@Override
	public ConfigurationModel getCurrentConfiguration()
	{
		return configurationDao.getConfigurationByGuid(currentId);
	}

	/*** Validates the active configuration ***/

	@Override
	public void refreshConfiguration()
	{
		if ((configurationDao.getConfigurations().size() > 0) && (configurationDao.getConfigurations() != null))
		{
			loadConfigurationDetails();
		}
	}
	
	/*** Returns the current active configuration id ***/

	@Override
	public String getCurrentId()
	{
		return currentId;
	}

	/*** Returns the current active configuration name ***/

	@Override
	public String getCurrentName() 
	{
		return currentName;
	}
	
	@Override
	public void selectDefaultConfiguration() 
	{
		if (findValidConfiguration() != null) {
			currentId = findValidConfiguration().id;
			view.setCurrentConfigurationId(currentId);
		} else {
			fetchConfigurations();
		}
	}

	/*** Requests the default configuration pairing ***/

	@Override
	public void pairDefaultConfiguration()
	{
		configurationListener = new ConfigurationBlockedCallback(this);
		PairDefaultRequest pairRequest = new PairDefaultRequest(view.getAuthToken());
		// The pairing result goes to the blocked callback set just above.
		view.executeCached(pairRequest, configurationListener);
	}

	@Override
	public void showAlertMessageResource(int messageRes)
	{
		view.showAlertMessageResource(messageRes);
	}

	/*** Sets the current active configuration ***/

	@Override
	public void setCurrentId(String id)
	{
		currentId = id;
	}

	/*** Replaces the stored configuration with the received one and displays it ***/
	
	@Override
	public void onConfigurationReceived(ConfigurationModel model)
	{
		// Deleting before inserting lets the received model replace any stored copy with the same
		// id.
		configurationDao.deleteConfiguration(model.id);
		configurationDao.insertConfiguration(model);
		displayConfiguration(model, false);
	}

	/*** Stores the thumbnail path of the active configuration ***/

	public void updateStoredName(String thumbnail)
	{
		// Saved against the id that is current when the image is saved.
		configurationDao.updateThumbnail(currentId, thumbnail);
	}
	
	@Override
	public void onFlagReceived(boolean isBlocked) 
	{
		ConfigurationModel configuration = configurationDao.getConfigurationByGuid(currentId);
		// The store is written only when the status actually changes. Unblocking also reloads the
		// configuration, without progress.
		if (configuration != null && configuration.isBlocked != isBlocked)
		{
			configuration.isBlocked = isBlocked;
			configurationDao.updateConfiguration(configuration);
			if (!isBlocked)
			{
				loadConfiguration(false);
			}
		}
	}

	@Override
	public void onEmpty() 
	{
		ConfigurationModel configuration = configurationDao.getConfigurationByGuid(currentId);
		if (configuration != null && configuration.thumbnail != null 
				&& configuration.thumbnail.length() > 0)
		{
			// The thumbnail file is removed before its configuration row is deleted.
			// The thumbnail is stored as a file URI (or a plain path).
			new File(Uri.parse(configuration.thumbnail).getPath()).delete();
		}
		configurationDao.deleteConfiguration(currentId);;
		cacheManager.deleteSubFolders();
	}

	/*** Displays a message to the specified resource ***/

	public void showMessageResource(int id)
	{
		view.showMessageResource(id);
	}

	/*** Returns the stored configuration by id ***/
	@Override
	public ConfigurationModel getConfiguration(String id)
	{
		return configurationDao.getConfigurationByGuid(id);
	}

	@Override
	public void onTextReceived(String message)
	{
		view.showError(message);
	}

	@Override
	public void onResult(String message)
	{
		view.showError(message);
	}

	@Override
	public void onCodeReceived(int code)
	{
		view.showErrorResId(code);
	}

	/*** Displays a message from resource with the specified message ***/

	public void showMessageWithDetail(int resource, String message)
	{
		view.showMessage(resource, message);
	}

	/*** Displays the configuration icon, title and file list ***/

	private void displayConfiguration(ConfigurationModel configuration, boolean showProgress)
	{
		// The progress view is turned on here and off at the end, only when showProgress is true.
		if (showProgress) view.setProgressVisibility(1);

		createRequestCallback();
		// Both the mapped-values store and AppInfo.userAgentOverride switch to this
		// configuration's storageID before anything is shown.
		storageDao.setUserId(configuration.storageID);
		AppInfo.userAgentOverride =  configuration.storageID;

		currentName = configuration.name;

		// A blocked configuration shows only the blocked message with its reason. The number and
		// the menu content are not updated.
		if (!configuration.isBlocked)
		{
			try
			{
				// A numeric id from 0 to 100 (for example "7") shows the modules of the first
				// form. Any other number (for example "500") shows the form list. A non-numeric id
				// falls through to the logo path below.
				int id = Integer.parseInt(configuration.id);
				if (id >= 0 && id <= 100) {
					view.showConfigurationView();
					view.showFormsView();
					view.setConfigurationId(configuration.id);
					view.setFormId(configuration.formModels.get(0).id);
					view.showModules(configuration.formModels.get(0).modules);
					view.setConfigurationName(null);
				}
				else
				{
					view.showFormList();
					view.showForms(configuration.formModels);
				}
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				// Display the configuration icon, if present
				if (configuration.customLogo != null)
				{
					// A stored thumbnail is shown directly. Otherwise the logo is downloaded, and
					// onImageSaved shows it once it is stored.
					if (configuration.thumbnail != null && configuration.thumbnail.length() != 0)
					{
						view.showThumbnail(configuration.thumbnail);
					}
					else
					{
						view.showLogoLoading();
						downloadLogo(configuration.customLogo);
					}
					view.setConfigurationName(null);
				}
				else
				{
					// Without a custom logo, the no-items view is shown and the configuration name
					// is displayed instead.
					view.showNoItemsView();
					view.setConfigurationName(currentName);
				}
				view.showFormList();
				view.showForms(configuration.formModels);
			}
			view.removeBlockedReason(configuration.id);
			view.showMenuContent();
		}
		else
		{
			showMessageWithDetail(R.string.configuration_blocked, view.getBlockedReason());
		}

		if (showProgress) view.setProgressVisibility(0);
	}
}
