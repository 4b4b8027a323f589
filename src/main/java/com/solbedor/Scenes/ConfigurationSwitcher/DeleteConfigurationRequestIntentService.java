/*
 * Sends a configuration-delete request to the server from a background service, so deletion can
 * outlive the screen that scheduled it. startDeleteRequest packs the id into an intent with a
 * private action. onStart starts the SpiceManager if needed, and onHandleIntent runs on the
 * IntentService worker thread, where deleteConfiguration blocks on a semaphore until the request
 * reports success or error. Blocking keeps the service alive until the request finishes, because
 * an IntentService stops itself once its queued intents are handled. onDestroy then stops the
 * SpiceManager.
 */
package com.solbedor.Scenes.ConfigurationSwitcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.octo.android.robospice.SpiceManager;
import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.request.ConfigurationDeleteRequest;
import com.solbedor.Utils.DeviceIdProvider;

import java.util.concurrent.Semaphore;

public class DeleteConfigurationRequestIntentService extends IntentService {

    /**
     * One SpiceManager per service instance, started lazily in onStart and stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(ExtendedSnpRestService.class);

    public DeleteConfigurationRequestIntentService() {
        super("DeleteConfigurationRequestIntentService");
    }

    public static void startDeleteRequest(Context context, String id){
        Intent intent = new Intent(context, DeleteConfigurationRequestIntentService.class);
        intent.setAction(ACTION_DELETE_CONFIGURATION_REQUEST);
        intent.putExtra("configurationId", id);
        context.startService(intent);
    }

    @Override
    public void onDestroy(){
        if (spiceManager.isStarted()) spiceManager.shouldStop();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the expected action are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DELETE_CONFIGURATION_REQUEST.equals(action)) {
                String configurationId = intent.getStringExtra("configurationId");
                deleteConfiguration(configurationId);
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (!spiceManager.isStarted()) spiceManager.start(this);
    }

    private void deleteConfiguration(String configurationId) {
        String deviceId = new DeviceIdProvider(DeleteConfigurationRequestIntentService.this).getDeviceId();
        ConfigurationDeleteRequest request = new ConfigurationDeleteRequest(deviceId, configurationId);

        // Starting at zero permits makes acquire wait until one of the listener callbacks
        // releases.
        final Semaphore semaphore = new Semaphore(0);
        spiceManager.execute(request, new ResponseListener<ResponseModel>() {
            @Override
            public void onError(String localizedErrorMessage, Exception responseErrorObject){
                semaphore.release();
            }
            @Override
            public void onSuccess(ResponseModel result){
                semaphore.release();
            }
        });

        try {
            // On interruption the stack trace is printed and the method returns without waiting
            // further.
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must match the action set in startDeleteRequest, or onHandleIntent ignores the intent.
     */
    private static final String ACTION_DELETE_CONFIGURATION_REQUEST = "com.solbedor.action.ACTION_DELETE_CONFIGURATION_REQUEST";
}
