/*
 * Re-checks a locally stored configuration against the server after a change push.
 * processConfiguration looks the configuration up by GUID, sends its stored hash with the device
 * id, and blocks on a semaphore until a callback runs. A gone response deletes the configuration,
 * its thumbnail file and its saved folders. A success response replaces the stored row. In both
 * cases a notice is then recorded through ConfigurationChangedPublisher for any listening screen.
 * Error, forbidden and no-content responses only release the lock.
 */
package com.solbedor.Messaging;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.SolbeDorApi;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.request.CheckConfigurationRequest;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.FileSaver;
import com.solbedor.storage.ConfigurationDatabase;

import java.io.File;
import java.util.concurrent.Semaphore;

import retrofit2.Call;

public class ConfigurationChangedIntentService extends JobIntentService {
    private static final String ACTION_CONFIGURATION_CHANGED = "com.solbedor.Messaging.action.CONFIGURATION_CHANGED";
	private static final String EXTRA_CONFIGURATION_ID = "confId";

	public static void enqueueProcessing(Context context, String configurationId) {
		Intent intent = new Intent(context, ConfigurationChangedIntentService.class);
		intent.setAction(ACTION_CONFIGURATION_CHANGED);
		intent.putExtra(EXTRA_CONFIGURATION_ID, configurationId);
		// Job id 150 keeps this work separate from BundleProcessedIntentService's id 100.
		JobIntentService.enqueueWork(context, ConfigurationChangedIntentService.class, 150, intent);
	}

	private void notifyDeleted(String confId, String name) {
		ConfigurationChangedPublisher publisher = new ConfigurationChangedPublisher(this);
		publisher.notifyDeleted(confId, name);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		if (intent == null || !ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) return;

		final String configurationId = intent.getStringExtra(EXTRA_CONFIGURATION_ID);
		processConfiguration(configurationId);
	}

	private void processConfiguration(String configurationId) {
		final ConfigurationDatabase database = ConfigurationDatabase.getInstance(this);

		// Ids with no stored row stop here, before any network work, because the request needs the
		// stored hash.
		ConfigurationModel configuration = database.getConfigurationByGuid(configurationId);
		if (configuration == null){
			return;
		}

		SolbeDorApi apiService =
				ExtendedSnpRestService.createRetrofitBuilder(this)
						.build()
						.create(SolbeDorApi.class);

		String deviceId = new DeviceIdProvider(this).getDeviceId();

		CheckConfigurationRequest request = new CheckConfigurationRequest(configuration.hash, configurationId, deviceId);

		// Released once by whichever callback runs. Without the wait, onHandleWork would return
		// and the job would end before the response arrives.
		final Semaphore finishLock = new Semaphore(0);

		final ResponseListener<ConfigurationModel> callback = new ResponseListener<ConfigurationModel>() {

			@Override
			public void onError(String message, Exception ex) {
				finishLock.release();
			}

			@Override
			public void onForbidden(String message, Exception ex) {
				finishLock.release();
			}

			@Override
			public void onGone(String message, Exception ex) {
				// Configuration no longer relevant, remove it from the database
				ConfigurationModel model = database.getConfigurationByGuid(configurationId);
				String name = null;
				if (model != null){
					if (model.thumbnail != null && model.thumbnail.length() > 0){
						new File(model.thumbnail).delete();
					}
					name = model.name;
				}

				database.deleteConfiguration(configurationId);

				// FileSaver is built for this configuration id with null for its other two
				// arguments, only to remove that configuration's stored sub-folders.
				FileSaver fp = new FileSaver(ConfigurationChangedIntentService.this, configurationId, null, null);
				fp.deleteSubFolders();

				// name stays null if the row was already gone; the publisher then stores the type
				// digit without text.
				notifyDeleted(configurationId, name);

				finishLock.release();
			}

			@Override
			public void onNoContent() {
				// Nothing to do
				finishLock.release();
			}

			@Override
			public void onSuccess(final ConfigurationModel result) {
				// Deleting by the returned id before inserting makes the insert replace the row
				// instead of adding a second one.
				database.deleteConfiguration(result.id);

				database.insertConfiguration(result);

				// The name is read back by the requested id. If result.id differs from
				// configurationId, this lookup can miss, and name is then null.
				ConfigurationModel model = database.getConfigurationByGuid(configurationId);
				String name = model != null ? model.name : null;
				notifyChanged(configurationId, name);

				finishLock.release();
			}
		};

		Call<ConfigurationModel> call = request.buildCall(apiService);
		call.enqueue(callback);

		try {
			// If interrupted, the method returns without waiting for the callback.
			finishLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void notifyChanged(String confId, String name) {
		ConfigurationChangedPublisher publisher = new com.solbedor.Messaging.ConfigurationChangedPublisher(this);
		publisher.notifyChanged(confId, name);
	}
}
