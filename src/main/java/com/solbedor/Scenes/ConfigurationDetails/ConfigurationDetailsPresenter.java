/*
 * Serves the configuration details screen. It reads and deletes configurations in
 * ConfigurationDatabase, downloads a custom logo into local files, and asks for the Aztec code
 * through the view's cached request executor. On construction it keeps the configurations with
 * numeric ids from 0 to 100 and tells the view whether the shown one may be deleted. Network
 * answers come back through the ResponseListener callbacks. These replace or remove the stored
 * row, clear the view's loading state, and either show the result or leave the screen.
 */
package com.solbedor.Scenes.ConfigurationDetails;

import android.graphics.Bitmap;

import com.octo.android.robospice.request.listener.RequestListener;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Response.ResponseListener;
import com.solbedor.Network.request.AztecConfigurationRequest;
import com.solbedor.Network.request.BitmapRequest;
import com.solbedor.Scenes.ConfigurationDetails.AztecCode.AztecResponseHandler;
import com.solbedor.Utils.BitmapRequestController;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StringCallback;
import com.solbedor.storage.ConfigurationDatabase;

import java.io.File;
import java.util.ArrayList;

public class ConfigurationDetailsPresenter implements PresenterActions, ResponseListener, StringCallback {
	private ConfigurationDetailsView view;
	private FileSaver configFiles;
	private ConfigurationDatabase repository;
	private String configId;
	private ConfigurationPrefs activeConfig;
	/**
	 * A snapshot taken at construction; later inserts or deletes do not refresh it.
	 */
	private ArrayList<ConfigurationModel> validConfigs;

	public ConfigurationDetailsPresenter(ConfigurationDetailsView view, ConfigurationDatabase repository,
										 FileSaver configFiles, ConfigurationPrefs activeConfiguration, String configId) {
		this.view = view;
		this.repository = repository;
		this.configFiles = configFiles;
		this.activeConfig = activeConfiguration;
		this.configId = configId;
		// view and configId must be assigned before this call, because it calls view.setRemovable
		// and parses configId.
		loadValidConfigs();
	}

	/**
	 * Here we load all valid configurations
	 * It use for check if configuration can be removed
	 */
	private void loadValidConfigs() {
		ArrayList<ConfigurationModel> models = repository.getConfigurations();
		validConfigs = new ArrayList<>();

		for (ConfigurationModel i : models) {
			try {
				int id = Integer.parseInt(i.id);
				if (id >= 0 && id <= 100) {
					validConfigs.add(i);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		updateRemovableFlag();
	}

	private String firstValidId(String skippedId) {
		if (validConfigs != null) {
			for (ConfigurationModel i : validConfigs) {
				// The first entry whose id differs from the skipped one is returned, in database
				// order.
				if (!i.id.equals(skippedId)) {
					return i.id;
				}
			}
		}
		return null;
	}

	/**
	 * Here we check if selected configuration can be removed
	 */
	private void updateRemovableFlag() {
		try {
			int configId = Integer.parseInt(this.configId);
			if (configId >= 0 && configId <= 100) {
				// Removable only if another valid configuration remains. For example, with valid
				// ids "1" and "2" and configId "1", the size is 2 and the item shows; with only
				// "1", it is hidden. Ids outside 0 to 100 skip the call, so the view keeps its own
				// default.
				if (validConfigs.size() > 1) {
					view.setRemovable(true);
				} else {
					view.setRemovable(false);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void deleteThumbnailFile() {
		//Analyse all files in local folder and remove logo of removed configuration from it
		String pathToThumbnails = view.getFilesDir().getAbsolutePath() + "/Thumbnails";
		// Example: configId "7" gives "thumbnails_7.png" under files/Thumbnails, as
		// FileSaver.saveThumbnail names it. Only the first file with that name is deleted.
		String fileName = "thumbnails_" + this.configId + ".png";

		File dir = new File(pathToThumbnails);
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File i : files) {
				String thumbnail = ImageStorage.lastPathSegment(i.getAbsolutePath());
				if (thumbnail.equals(fileName)) {
					i.delete();
					break;
				}
			}
		}
	}

	@Override
	public void onResult(String thumbnail) {
		// Text from StringCallback is shown to the user as an error message.
		view.showError(thumbnail);
	}

	@Override
	public void downloadLogo(String customLogo) {
		// The anonymous controller sends its bitmap request through the view's executeRetrofit,
		// reports failures as error text, and hands the saved file to storeLogo.
		new BitmapRequestController(this, this.configId, this.configFiles) {
			@Override
			public void executeRequest(BitmapRequest request, RequestListener<Bitmap> requestListener) {
				view.executeRetrofit(request, requestListener);
			}

			@Override
			public void onError(String error) {
				view.showError(error);
			}

			@Override
			public void onImageSaved(String localUrl, String configID, String remoteUrl) {
				storeLogo(localUrl, configID, remoteUrl);
			}
		}.loadImage(customLogo);
	}

	private void storeLogo(String localUrl, String configID, String remoteUrl) {
		// The database is updated first, so a later getConfiguration returns the local path. The
		// view then gets that path as thumbnail, along with the remote URL.
		this.repository.updateThumbnail(configID, localUrl);
		view.updateLogo(localUrl, remoteUrl);
	}

	@Override
	public ConfigurationModel getConfiguration(String configId) {
		return repository.getConfigurationByGuid(configId);
	}

	@Override
	public void deleteConfiguration(String configId) {
		if (activeConfig == null) {
			return;
		}
		// The selection moves to the first other entry of the list loaded at construction, or to
		// null when there is none.
		if (activeConfig.getNewConfigurationId().equals(configId)) {
			activeConfig.setNewConfigurationId(firstValidId(configId));
		}
		repository.deleteConfiguration(configId);
		deleteThumbnailFile();
		configFiles.deleteSubFolders();
		view.navigateBack();
	}

	@Override
	public void showAztecCode(String base64Code) {
		view.showAztecCode(base64Code);
	}

	@Override
	public void requestAztecCode() {
		AztecConfigurationRequest aztecRequest = new AztecConfigurationRequest(this.configId);
		AztecResponseHandler aztecResponseHandler = new AztecResponseHandler(this);

		// The answer reaches this presenter through AztecResponseHandler.
		view.executeCached(aztecRequest, aztecResponseHandler);
	}

	@Override
	public void onConfigurationReceived(ConfigurationModel configurationFromNetwork) {
		// reset the loading state anyway
		view.resetLoadingState();

		// The row stored under the old id is replaced by the network copy. configId then follows
		// the new id, so later requests, deletes and thumbnail names use it.
		repository.deleteConfiguration(configId);
		repository.insertConfiguration(configurationFromNetwork);
		configId = configurationFromNetwork.id;

		String remoteUrl = configurationFromNetwork.customLogo;
		if(remoteUrl != null) {
			downloadLogo(remoteUrl);
		}

		view.showConfiguration(configId);
	}

	@Override
	public void onFlagReceived(boolean isBlocked) {
		// Written only when the stored flag differs, so an unchanged answer causes no database
		// update. Nothing happens when no row exists.
		ConfigurationModel storeInDB = repository.getConfigurationByGuid(configId);

		// isBlocked value has changed
		if(storeInDB != null && storeInDB.isBlocked != isBlocked) {
			storeInDB.isBlocked = isBlocked;
			repository.updateConfiguration(storeInDB);
		}
	}

	@Override
	public void onEmpty() {
		view.resetLoadingState();
		ConfigurationModel configurationModel = repository.getConfigurationByGuid(configId);
		if (configurationModel != null) {
			if (configurationModel.thumbnail != null && configurationModel.thumbnail.length() > 0) {
				// The stored thumbnail path is deleted directly; a null or empty path is skipped.
				new File(configurationModel.thumbnail).delete();
			}
		}

		// An empty answer removes the configuration locally, with its row and sub-folders, and
		// then leaves the screen.
		repository.deleteConfiguration(configId);
		configFiles.deleteSubFolders();
		view.navigateBack();
	}

	@Override
	public void onCodeReceived(int messageId) {
		view.resetLoadingState();
		// onCodeReceived carries a string resource id; onTextReceived carries ready text.
		view.showErrorResource(messageId);
	}

	@Override
	public void onTextReceived(String message) {
		view.resetLoadingState();
		view.showError(message);
	}
}
