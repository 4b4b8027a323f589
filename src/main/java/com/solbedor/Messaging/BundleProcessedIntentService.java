/*
 * Handles a "bundle processed" push in the background. enqueueProcessing packs the bundle id into
 * an intent; onHandleWork checks the action and passes the id to processBundle. processBundle asks
 * the server for the bundle list of the stored user and this device. The call is asynchronous, so
 * the worker thread blocks on a semaphore until a callback releases it, which keeps the job alive
 * until the response is handled. On success the first bundle is passed to BundleProcessedNotifier.
 */
package com.solbedor.Messaging;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Network.ResponseListener;
import com.solbedor.Network.SolbeDorApi;
import com.solbedor.Network.Model.BundleInfoModel;
import com.solbedor.Network.Model.BundleModel;
import com.solbedor.Network.request.BundleListRequest;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.storage.MappedValuesDatabase;

import java.util.concurrent.Semaphore;

import retrofit2.Call;

public class BundleProcessedIntentService extends JobIntentService {
    private static final String ACTION_PROCESSED_BUNDLE = "com.solbedor.Messaging.action.BUNDLE_PROCESSED";

	private static final String PROCESSED_BUNDLE_ID_TAG = "processedBundleIdTag";

    /**
     * Job id 100 identifies this service's work to JobIntentService;
     * ConfigurationChangedIntentService uses 150.
     */
    public static void enqueueProcessing(Context context, String processedBundleId) {
		Intent intent = new Intent(context, BundleProcessedIntentService.class);
		intent.setAction(ACTION_PROCESSED_BUNDLE);
        intent.putExtra(PROCESSED_BUNDLE_ID_TAG, processedBundleId);
		JobIntentService.enqueueWork(context, BundleProcessedIntentService.class, 100, intent);
    }

	@Override
	protected void onHandleWork(Intent intent) {
        if (intent == null || !ACTION_PROCESSED_BUNDLE.equals(intent.getAction())) return;

		final String bundleId = intent.getStringExtra(PROCESSED_BUNDLE_ID_TAG);
		processBundle(bundleId);
	}

	private void processBundle(String bundleId) {
		if(bundleId == null) return;

		SolbeDorApi apiService =
				ExtendedSnpRestService.createRetrofitBuilder(this)
						.build()
						.create(SolbeDorApi.class);

		MappedValuesDatabase database = MappedValuesDatabase.getInstance(this);

		String deviceId = new DeviceIdProvider(this).getDeviceId();

		// Integer.valueOf throws NumberFormatException for a non-numeric id such as "12a", so such
		// an id fails here before any request is sent.
		BundleListRequest request = new BundleListRequest(
				database.getUserId(),
				deviceId,
				Integer.valueOf(bundleId));

		// Starts with zero permits, so acquire below waits until one callback releases. Each
		// callback path releases exactly once.
		final Semaphore finishLock = new Semaphore(0);

		final ResponseListener<BundleModel> callback = new ResponseListener<BundleModel>() {
			@Override
			public void onError(String message, Exception ex) {
				ex.printStackTrace();

				finishLock.release();
			}

			@Override
			public void onSuccess(final BundleModel model) {
				handleBundle(model);

				finishLock.release();
			}
		};

		Call<BundleModel> call = request.buildCall(apiService);
		call.enqueue(callback);

		try {
			// Blocks the JobIntentService worker thread. If the thread is interrupted, the method
			// returns without waiting for the response.
			finishLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void handleBundle(BundleModel model){
		if (model == null || model.getBundles().isEmpty()) return;

		// Only the first bundle is used; an empty list is ignored.
		BundleInfoModel bundle = model.getBundles().get(0);
		BundleProcessedNotifier notifier = new BundleProcessedNotifier(this);
		notifier.markProcessed(bundle);
	}
}
