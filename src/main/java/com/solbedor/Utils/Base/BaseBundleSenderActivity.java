/*
 * Base for activities that send a bundle and show its progress, implementing the ScanView
 * callbacks a sender drives. showSendingDialog opens a non-cancelable progress dialog, onBytesSent
 * sets the total in KB and posts a progress notification, onBytesReceived advances both, and
 * hideSendingDialog or showSuccessDialog close it. The back key or cancel button go through a
 * confirmation before cancelPendingRequests. While started, the activity also tries to get one
 * location fix for getLocation, and on resume it listens for forced updates when the saved version
 * is missing or below 73.
 */
package com.solbedor.Utils.Base;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.solbedor.Messaging.ForceUpdateNotifier;
import com.solbedor.R;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.Design.ConfirmDialog;
import com.solbedor.Utils.SNPNotification;

public abstract class BaseBundleSenderActivity extends BaseSpiceActivity implements
        ScanView {

    /**
     * Last percentage posted to the notification, so the same value is not posted again.
     */
    private int lastPercent = 0;
    /**
     * Upload size in KB, set by onBytesSent; zero makes onBytesReceived report 100%.
     */
    private int totalBytes;
    private SNPNotification progressNotification;

    protected MaterialDialog progressDialog;
    // Asks the user whether the running send should be cancelled
    protected ConfirmDialog cancelConfirmation;
    /**
     * Static, so shared by every instance; onDestroy resets it, while onResume and the forced
     * update callback set it.
     */
    protected static boolean sendingInProgress;

    private GoogleApiClient apiClient;
    private Location lastLocation;
    private LocationListener locationListener;
    /**
     * Read in onStart, so a change takes effect at the next start.
     */
    private boolean locationRequired = true;
    private ForceUpdateNotifier messagingHelper;

    public void setLocationRequired(boolean b) {
        locationRequired = b;
    }

    @Override
    protected void onDestroy() {
        // Removes the progress notification posted by onBytesSent, if a send got that far.
        if (progressNotification != null) {
            progressNotification.cancel();
        }

        sendingInProgress = false;
        super.onDestroy();
    }

    protected void dismissCancelConfirmation() {
        // Skipped once finishing or after instance state was saved, as tracked by BaseActivity.
        if (!isFinishing() && isActivityResumed()) {
            if (cancelConfirmation != null) {
                cancelConfirmation.dismiss();
            }
        }
    }

    private boolean isCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = false;
    }

    @Override
    protected void onPause() {
        // Pairs with registerMessagingCallback in onResume, so the listener is only active while
        // the activity is in the foreground.
        if (messagingHelper != null) {
            messagingHelper.unregister();
        }
        super.onPause();
    }

    private void registerMessagingCallback() {
        // The notifier is reused across resumes, and its registered flag prevents adding a second
        // listener.
        if (messagingHelper == null) {
            messagingHelper = new ForceUpdateNotifier(this);
        }

        if (!messagingHelper.registered) {
            messagingHelper.registerListener(new ForceUpdateNotifier.ForceUpdateCallback() {
                @Override
                public void onForceUpdate() {
                    // A forced update sets the shared flag and cancels the running requests.
                    BaseBundleSenderActivity.sendingInProgress = true;
                    cancelPendingRequests();
                }
            });
        }
    }

    private boolean isPlayServicesCurrent() {
        boolean isCurrent = false;
        // -1 means no saved version, which counts as not current; any other value is compared with
        // 73.
        int appInstalledVersion = ForceUpdateNotifier.getSavedVersion(this);
        if (appInstalledVersion != -1) {
            isCurrent = 73 <= appInstalledVersion;
        }

        return isCurrent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a missing or older version registers for forced updates; a current one sets
        // sendingInProgress instead.
        if (!isPlayServicesCurrent()) {
            registerMessagingCallback();
        } else {
            sendingInProgress = true;
        }

        // With isCreated false, as onCreate leaves it, the hide broadcast is sent on resume.
        if (!isCreated) {
            hideLoadingTextView();
        }
    }

    private void hideLoadingTextView() {
        // Broadcast with a custom action; receivers registered for that action react to it.
        Intent i = new Intent();
        i.setAction("ACTION_HIDE_LOADING_TEXT_VIEW");
        sendBroadcast(i);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (locationRequired) {
            // Before API 23 no runtime check is made; from 23 on, without the fine location grant,
            // no fix is requested.
            if (Build.VERSION.SDK_INT >= 23) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                }
            } else {
                startLocationUpdates();
            }
        }
    }

    @Override
    protected void onStop() {
        // Ends the location client when leaving the screen; onStart builds a new one next time
        // only if no fix has been received.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
        super.onStop();
    }


    protected void startLocationUpdates() {
        // Does nothing once a client exists and a fix has been received, so one fix is kept for
        // the activity's life.
        if (apiClient == null || lastLocation == null) {
            if (locationListener == null) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // The first non-null fix is stored, then updates are removed and the
                        // client disconnected, so each connection takes one fix; an
                        // IllegalStateException here is logged, not thrown.
                        if (location != null) {
                            lastLocation = location;

                            try {
                                if (apiClient.isConnected()) {
                                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                                    apiClient.disconnect();
                                }
                            } catch (IllegalStateException e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }
                    }
                };
            }

            // An older client that is still connected or connecting is shut down before being
            // replaced.
            if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
                apiClient.disconnect();
            }

            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            try {
                                if (LocationServices.FusedLocationApi
                                        .getLocationAvailability(apiClient) != null) {

                                    // If the provider reports no location available, the client
                                    // disconnects and requests nothing; a null availability skips
                                    // the request but leaves the client connected.
                                    if (!LocationServices.FusedLocationApi
                                            .getLocationAvailability(apiClient)
                                            .isLocationAvailable()) {
                                        apiClient.disconnect();
                                        return;
                                    }

                                    LocationRequest locationRequest = new LocationRequest();
                                    // Asks for high-accuracy fixes every 1000 ms until the
                                    // listener keeps the first one.
                                    locationRequest.setInterval(1000);
                                    locationRequest
                                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                    LocationServices.FusedLocationApi.requestLocationUpdates(
                                            apiClient, locationRequest, locationListener);
                                }
                            } catch (NullPointerException e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int arg0) {
                            // Updates are removed only while the client is still connected.
                            if (apiClient.isConnected()) {
                                LocationServices.FusedLocationApi.removeLocationUpdates(
                                        apiClient, locationListener);
                            }
                        }
                    }).addApi(LocationServices.API).build();
            apiClient.connect();
        }
    }


    protected void showCancelConfirmation() {
        // A new dialog replaces the previous one each time; confirming closes the sending dialog
        // and cancels the pending requests.
        cancelConfirmation = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                hideSendingDialog();
                cancelPendingRequests();
            }
        });

        // Not shown while finishing or after state was saved, though cancelConfirmation still
        // refers to the new dialog.
        if (!isFinishing() && isActivityResumed()) {
            cancelConfirmation.show();
        }
    }

    @Override
    public boolean isSending() {
        return sendingInProgress;
    }

    @Override
    public void onBytesReceived(long total) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Progress is in KB, matching the maximum set in onBytesSent.
            progressDialog.setProgress((int) (total / 1024));
        }

        // Percentage is KB received over KB total. Example: totalBytes 2048 and total 1048576
        // bytes give 1024 * 100 / 2048 = 50, which is posted because it is even and differs from
        // lastPercent. Odd values and repeats never reach the notification. This relies on
        // onBytesSent having created progressNotification.
        int currentPercent = totalBytes == 0 ? 100 : (int) (total / 1024) * 100 / totalBytes;
        if (currentPercent != lastPercent && currentPercent % 2 == 0) {
            lastPercent = currentPercent;
            progressNotification.showProgress(currentPercent, String.format("%1$s/%2$s", currentPercent, "100%"));
        }
    }

    @Override
    public void onBytesSent(long total) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMaxProgress((int) (total / 1024));
        }

        // Stored in KB and truncated, so an upload under 1024 bytes gives 0 and progress then
        // reads 100%.
        totalBytes = (int) (total / 1024);
        // Each call creates a new notification with id 7686468, starting at 0 of 100.
        progressNotification = new SNPNotification(getApplicationContext(), 7686468);
        progressNotification.setText(getResources().getString(R.string.sending_in_progress));
        progressNotification.setProgress(100, 0, false);
        progressNotification.show();
    }

    @Override
    public void showSendingDialog() {
        // Not cancelable and not auto-dismissed, so only hideSendingDialog closes it; the cancel
        // button and back key open the confirmation instead.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                .cancelable(false).autoDismiss(false)
                .title(R.string.sending_dialog_title)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // Dismissing the dialog, for any reason, switches the subclass back to the
                        // idle state.
                        setSendingState(true);
                    }
                }).keyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent arg2) {
                        // Both down and up of the back key are consumed so the dialog stays, but
                        // only the up event opens the confirmation, giving one dialog per press.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (arg2.getAction() == KeyEvent.ACTION_UP) {
                                showCancelConfirmation();
                            }
                            return true;
                        }

                        return false;
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showCancelConfirmation();
                    }
                })

                .negativeText(R.string.dialog_cancel)
                .content(R.string.sending_in_progress)
                .progress(false, 0, true)
                .progressNumberFormat("%1d/%2d KB");

        // The dialog shows KB as current/max, with its maximum supplied later by onBytesSent.
        progressDialog = builder.build();
        // Called before show, so the subclass leaves the idle state even when the dialog is not
        // shown because the activity is finishing.
        setSendingState(false);

        // Not shown while finishing, but progressDialog still refers to it, so the progress
        // callbacks see isShowing false and skip it.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Called with true when the sending dialog is dismissed and with false when it is built;
     * setSendingActive also forwards its argument here.
     */
    protected abstract void setSendingState(boolean idle);

    @Override
    public void setSendingActive(boolean active) {
        setSendingState(active);
    }

    @Override
    public String getRequestId() {
        // Null when the device id cannot be read; the failure is logged, not thrown.
        String requestId = null;
        try {
            DeviceIdProvider idProvider = new DeviceIdProvider(this);
            requestId = idProvider.getDeviceId();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return requestId;
    }

    @Override
    public void cancelSendingNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id as the progress notification and the background service's result notification,
        // so this removes whichever of them is showing.
        manager.cancel(7686468);
    }

    @Override
    public Location getLocation() {
        // Null until the location listener receives its first fix.
        return lastLocation;
    }

    @Override
    public void showSuccessDialog() {
        // Replaces the progressDialog reference, so a later hideSendingDialog closes this dialog
        // instead of the progress one.
        progressDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT)
                .content(R.string.sending_success)
                .positiveText(R.string.dialog_positive)
                .dismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // Any dismissal, including the positive button, hands control to the
                        // subclass.
                        onSuccessDialogDismissed();
                    }
                })
                .build();
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    protected abstract void onSuccessDialogDismissed();

    @Override
    public void hideSendingDialog() {
        // Skipped while finishing or after state was saved; then neither dialog is dismissed here.
        if (!isFinishing() && isActivityResumed()) {
            dismissCancelConfirmation();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

}
