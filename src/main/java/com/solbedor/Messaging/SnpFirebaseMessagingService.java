/*
 * Receives push messages and dispatches on their type. Configuration and bundle events are queued
 * to background job services. Application updates and device messages become notifications that
 * can be tapped. A force-update push sets a flag through ForceUpdateNotifier. A user-blocked push
 * shows an expanded notification and records the block through UserBlockedNotifier. New tokens go
 * to UpdateInstanceIdIntentService for syncing.
 */
package com.solbedor.Messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class SnpFirebaseMessagingService extends FirebaseMessagingService {
	private void showNotification(String tag, int id, Notification notification){
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(tag, id, notification);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		PushMessage message = new PushMessage(remoteMessage);

		// Types not listed are ignored. A null type throws NullPointerException, because switching
		// on a String dereferences it.
		switch (message.getType()) {
			case "ConfigurationChanged":
				ConfigurationChangedIntentService.enqueueProcessing(this, message.getConfigurationId());
				break;
			case "BundleProcessed":
				BundleProcessedIntentService.enqueueProcessing(this, message.getBundleId());
				break;
			case "ApplicationUpdate":
				Notification notification = message.buildNotification(this)
						.setContentIntent(buildViewIntent(this, message.getLink()))
						.setAutoCancel(true)
						.build();
				// Default notifications share tag null and id 0, so each one replaces the previous
				// default notification.
				showDefaultNotification(notification);
				break;
			case "ForceUpdate":
				com.solbedor.Messaging.ForceUpdateNotifier notifier = new com.solbedor.Messaging.ForceUpdateNotifier(this);
				notifier.markForceUpdate();
				break;
			case "SendToDevice":
				notification = message.buildNotification(this)
						.setContentIntent(buildHandlerIntent(this, message))
						.setAutoCancel(true)
						.build();
				showDefaultNotification(notification);
				break;
			case "UserBlocked":
				NotificationCompat.Builder builder = message.buildNotification(this);
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.bigText(message.getBody());
				builder.setStyle(bigTextStyle);
				builder.setContentIntent(buildHandlerIntent(this, message));
				builder.setAutoCancel(true);

				notification = builder.build();
				// Tagged by configuration id with the fixed id 5721. A repeat block notice for the
				// same configuration replaces the earlier one, while other configurations show
				// separately.
				showNotification(message.getConfigurationId(), 5721, notification);

				UserBlockedNotifier notifier2 = new UserBlockedNotifier(this);
				notifier2.setBlocked(
						message.getBody(),
						message.getBlocked(),
						message.getConfigurationId(),
						message.getReason());
				break;
		}
	}

	@Override
	public void onNewToken(String token) {
		UpdateInstanceIdIntentService.enqueueSync(this, token);
	}

	private void showDefaultNotification(Notification notification) {
		showNotification(null, 0, notification);
	}

	/**
	 * Create a PendingIntent to view web-link
	 */
	private PendingIntent buildViewIntent(Context context, String link) {
		// Request code 0 with no flags is enough here, because intents with different link URIs
		// already count as distinct PendingIntents.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		PendingIntent viewPendingIntent =
				PendingIntent.getActivity(context, 0, intent, 0);

		return viewPendingIntent;
	}

	/**
	 * Create a PendingIntent for SendToDevice data
	 */
	private PendingIntent buildHandlerIntent(Context context, PushMessage message) {
		// Resolves to whichever activity filters on this action string; the extras carry the whole
		// message from toBundle.
		Intent intent = new Intent("SnpNotificationHandler");
		intent.putExtras(message.toBundle());
		// Each notification gets its own request code, so intents that differ only in their
		// extras map to separate PendingIntents, each carrying its own message data.
		PendingIntent handlerPendingIntent =
				PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return handlerPendingIntent;
	}
}
