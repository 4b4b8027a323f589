/*
 * Starts the app. It sets up Crashlytics, disabled on emulators, and tags reports with the device
 * description. On an emulator it logs a custom event and throws, so startup stops. Otherwise it
 * clears the configuration refresh flag, registers a receiver that clears it again on each
 * screen-off, and on Android O and later creates two notification channels. A lazily created
 * analytics tracker is offered to the rest of the app.
 */
package com.solbedor;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solbedor.Utils.ConfigurationPrefs;
import com.solbedor.Utils.DeviceInfo;

import io.fabric.sdk.android.Fabric;

public class SolbeDorApplication extends MultiDexApplication {
	/**
	 * Created on the first getTracker call and reused afterwards.
	 */
	private Tracker tracker;
	/**
	 * Null until initScreenStateHandler runs; onScreenOff checks for null, so an early call does
	 * nothing.
	 */
	private com.solbedor.Utils.ConfigurationPrefs screenStateHandler;

	private BroadcastReceiver createScreenReceiver(){
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Screen-on is only logged; screen-off also resets the refresh flag.
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
					Log.i("[BroadcastReceiver]","Screen ON");
				}
				else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
					Log.i("[BroadcastReceiver]","Screen OFF");
					onScreenOff();
				}
			}
		};
	}

	private void onScreenOff() {
		if (screenStateHandler == null) return;
		screenStateHandler.setRefreshConfiguration(false);
	}

	private void initScreenStateHandler() {
		screenStateHandler = new com.solbedor.Utils.ConfigurationPrefs(this);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void createNotificationChannels(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel mChannel;

		// Channel ids "notification_sending" (low importance) and "notification_message" (default
		// importance) must match what notifications name on Android O and later.
		mChannel = new NotificationChannel(
				"notification_sending",
				getString(R.string.notification_channel_sending_name),
				NotificationManager.IMPORTANCE_LOW
		);

		mChannel.setDescription(getString(R.string.notification_channel_sending_description));
		// Once a channel exists on a device, Android ignores later changes to its sound, vibration
		// and importance, so edits here reach only fresh installs.
		mChannel.setVibrationPattern(new long[]{0});
		mChannel.enableVibration(true);
		mChannel.setSound(null, null);
		if (notificationManager != null){
			notificationManager.createNotificationChannel(mChannel);
		}

		mChannel = new NotificationChannel(
				"notification_message",
				getString(R.string.notification_channel_message_name),
				NotificationManager.IMPORTANCE_DEFAULT
		);

		mChannel.setDescription(getString(R.string.notification_channel_message_description));
		mChannel.setVibrationPattern(new long[]{0});
		mChannel.enableVibration(true);
		mChannel.setSound(null, null);
		if (notificationManager != null){
			notificationManager.createNotificationChannel(mChannel);
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();

		DeviceInfo deviceInfo = new DeviceInfo(this);

		// Fabric is configured before setUserIdentifier and the Answers event below use it.
		initCrashlytics(!deviceInfo.isEmulator());

		Crashlytics.setUserIdentifier(deviceInfo.toString());

		if (deviceInfo.isEmulator()) {
			Answers.getInstance().logCustom(new CustomEvent("Emulator detected!")
					.putCustomAttribute("DEVICE_NAME", deviceInfo.getDeviceName())
					.putCustomAttribute("OS_VERSION", deviceInfo.getSdkVersion())
					.putCustomAttribute("APP_VERSION_NAME", "1.13.10")
					.putCustomAttribute("APP_VERSION_CODE", 73)
					.putCustomAttribute("ANDROID_SECURE_ID", deviceInfo.getAndroidId()));

			// Throwing aborts onCreate after the event is logged, so nothing below runs on an
			// emulator and the process fails to start.
			throw new IllegalStateException("Application blocked on emulated systems.");
		}

		initScreenStateHandler();
		// Clears the refresh flag once at startup, so it starts cleared even before any screen-off
		// broadcast arrives.
		onScreenOff();

		BroadcastReceiver mReceiver = createScreenReceiver();
		// Screen on/off broadcasts reach only receivers registered in code, so the receiver is
		// registered here with one filter per action.
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));



		// NotificationChannel exists only from API 26, so this guard protects the @TargetApi
		// method.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			createNotificationChannels();
		}
	}

	private void initCrashlytics(boolean enable) {
		// Set up Crashlytics, disabled on emulated systems
		CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().disabled(!enable).build();

		// Initialize Fabric with the configured crashlytics.
		Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());
	}

	/**
	 * synchronized ensures concurrent first calls create only one tracker.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return tracker;
	}
}
