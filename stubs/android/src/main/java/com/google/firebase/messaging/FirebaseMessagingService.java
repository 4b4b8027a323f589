// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served): takes messages and tokens from the push service's intents.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {
    /** The action of the manifest filter the push service starts the app's service with. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                String token = intent.getStringExtra("token");
                FirebaseInstanceId.getInstance().onTokenDelivered(token);
                onNewToken(token);
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    /** For tests: delivers a message to a created service as the push service would. */
    public static void deliver(FirebaseMessagingService service, RemoteMessage message) {
        service.onStartCommand(new Intent(ACTION_MESSAGING_EVENT).putExtras(message.bundle), 0, 0);
    }

    /** For tests: hands out a registration token as the push service would. */
    public static void deliverToken(FirebaseMessagingService service, String token) {
        service.onStartCommand(new Intent(ACTION_NEW_TOKEN).putExtra("token", token), 0, 0);
    }
}
