/*
 * Sends the device's Firebase messaging token to the backend in a background job. enqueueSync
 * resolves the token, using the current instance token if none is given, and queues an intent that
 * carries it. onHandleWork accepts only the sync action and passes the token to syncToken, which
 * pairs it with the device ID in a request sent through Retrofit. Failures and non-successful
 * responses are logged to Crashlytics, and nothing is retried.
 */
package com.solbedor.Messaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solbedor.ExtendedNetwork.ExtendedSnpRestService;
import com.solbedor.Network.SolbeDorApi;
import com.solbedor.Network.request.NotificationSyncRequest;
import com.solbedor.Utils.DeviceIdProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdateInstanceIdIntentService extends JobIntentService {

    private static final String ACTION_NOTIFICATION_SYNC = "com.solbedor.Messaging.action.NOTIFICATION_SYNC";

    public UpdateInstanceIdIntentService() {
    }

    public static void enqueueSync(Context context, String token) {
        if(token == null)
            token = FirebaseInstanceId.getInstance().getToken();
        // If no token is available yet, nothing is queued.
        if(token == null)
            return;
        Intent intent = new Intent(context, UpdateInstanceIdIntentService.class);
        intent.setAction(ACTION_NOTIFICATION_SYNC);
        intent.putExtra("token", token);
        // JobIntentService needs the same job ID, 50, for every enqueue of this service class.
        enqueueWork(context, UpdateInstanceIdIntentService.class, 50, intent);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_NOTIFICATION_SYNC.equals(action)) {
                syncToken(intent.getStringExtra("token"));
            }
        }
    }

    private void syncToken(String token) {
        Retrofit retrofit = ExtendedSnpRestService.createRetrofitBuilder(this).build();
        SolbeDorApi solbeDorApi = retrofit.create(SolbeDorApi.class);
        // The request pairs the device ID from DeviceIdProvider with the token, so the backend can
        // link the two.
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(this);
        NotificationSyncRequest updateTokenRequest = new NotificationSyncRequest(deviceIdProvider.getDeviceId(), token);
        // The call is asynchronous, so onHandleWork returns before the response arrives. The
        // outcome is seen only in these callbacks.
        updateTokenRequest.buildCall(solbeDorApi).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                Crashlytics.logException(t);
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A response that reaches the server but is not 2xx counts as a failure and is
                // logged with its HTTP code.
                if (!response.isSuccessful()) {
                    Crashlytics.logException(new Exception("Notification sync failed with HTTP " + response.code()));
                    return;
                }
                // Success is logged at ASSERT, the highest log priority.
                Log.println(Log.ASSERT, "SNP_NOTIFICATION_SYNC", "SUCCEED");
            }
        });
    }
}
