/*
 * Fragment base for screens that send a form along with the device location. It fetches a
 * high-accuracy fix through Google Play services, shows a blocking progress dialog during the
 * upload, mirrors progress in a notification, and serves as the host for the form sender. On
 * start, if location is enabled and fine location permission is granted (or before API 23), it
 * connects a GoogleApiClient that asks for updates every 1000 ms and disconnects after the first
 * fix. onBytesSent sets the total size and creates the notification, and onBytesReceived then
 * updates both. Cancelling from the dialog asks for confirmation and then cancels all requests.
 */
package com.solbedor.Utils.Base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.solbedor.R;
import com.solbedor.Utils.DeviceIdProvider;
import com.solbedor.Utils.SNPNotification;
import com.solbedor.Utils.Design.ConfirmDialog;

public abstract class LocationSendFragment extends SpiceFragment implements ScanView {
    /**
     * Replaced by each showCancelConfirmation and dismissed through hideSendingDialog.
     */
    protected ConfirmDialog cancelConfirmation;
    /**
     * Shared by the sending dialog and the success dialog. Whichever was built last is the one
     * hideSendingDialog dismisses and the progress methods update.
     */
    protected MaterialDialog dialog;
    /**
     * Changed through setLocationRequired and read only in onStart.
     */
    private boolean locationEnabled = true;
    private GoogleApiClient apiClient;
    private LocationListener locationListener;
    /**
     * The last fix received. It stays null until the first non-null update and is not cleared when
     * the client disconnects.
     */
    private Location location;
    /**
     * Created in onBytesSent and cancelled in onDestroy.
     */
    private com.solbedor.Utils.SNPNotification notification;
    /**
     * Upload size in whole KB, set by onBytesSent. It is 0 until then.
     */
    private int totalSizeKb;
    /**
     * The last percent sent to the notification, so a repeated value is skipped.
     */
    private int lastPercent = 0;

    protected abstract void setInputEnabled(boolean enabled);

    protected abstract void returnToHome();

    /**
     * Dialog changes happen only while the fragment is attached and wasResumed is true, that is,
     * not after its state has been saved.
     */
    protected void dismissCancelConfirmation() {
        if (isActive() && wasResumed() && cancelConfirmation != null) {
            cancelConfirmation.dismiss();
        }
    }

    protected void requestLocation() {
        // The first call always builds a client. After that, a new client is built only while no
        // fix has arrived and the fragment is active, so once a fix exists later calls do nothing.
        if (apiClient == null || (location == null && isActive())) {
            // The listener is created once and reused for every client, so the removal in
            // stopLocationUpdates matches the one that was registered.
            if (locationListener == null) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location newLocation) {
                        // The first non-null fix is kept and updates stop right away, so each
                        // connection collects one location.
                        if (newLocation != null) {
                            location = newLocation;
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

            // Any earlier client is detached and disconnected before it is replaced.
            stopLocationUpdates();
            apiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {
                            try {
                                // If Play services returns no availability object, nothing is
                                // requested and the client stays connected. If it reports location
                                // unavailable, the client disconnects without requesting updates.
                                if (LocationServices.FusedLocationApi.getLocationAvailability(apiClient)
                                        != null) {
                                    if (!LocationServices.FusedLocationApi.getLocationAvailability(apiClient)
                                            .isLocationAvailable()) {
                                        apiClient.disconnect();
                                        return;
                                    }
                                    LocationRequest locationRequest = new LocationRequest();
                                    locationRequest.setInterval(1000);
                                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                                            locationRequest, locationListener
                                    );
                                }
                            } catch (NullPointerException e) {
                                // Any NullPointerException in this callback is logged, and the
                                // connection is left as it is.
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Updates are removed here, but the client is not disconnected.
                            if (apiClient.isConnected()) {
                                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,
                                        locationListener);
                            }
                        }
                    }).addApi(LocationServices.API).build();
            apiClient.connect();
        }
    }

    protected void showCancelConfirmation() {
        // The prompt is shown only while the fragment is active and its state has not been saved.
        // Confirming closes the sending dialog first and then cancels every request through
        // cancelAllRequests.
        if (isActive() && wasResumed()) {
            cancelConfirmation = new ConfirmDialog(getContext(), new ConfirmDialog.ConfirmListener
                    () {
                @Override
                public void onConfirm() {
                    hideSendingDialog();
                    cancelAllRequests();
                }


            });
            cancelConfirmation.show();
        }
    }

    @Override
    public void showSendingDialog() {
        if (isActive() && wasResumed()) {
            // Neither cancelable nor auto-dismissed, so only hideSendingDialog closes it.
            // Progress starts at max 0 until onBytesSent sets the total, and shows whole KB, for
            // example "512/2048 KB".
            dialog = new MaterialDialog.Builder(getContext())
                    .theme(Theme.LIGHT)
                    .cancelable(false)
                    .autoDismiss(false)
                    .title(R.string.sending_dialog_title)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Input is re-enabled however the dialog closes, undoing the
                            // setInputEnabled(false) below.
                            setInputEnabled(true);
                        }
                    })

                    .keyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back is always consumed while the dialog is open. Both key down and
                            // key up reach this listener, so the prompt opens only on key up, once
                            // per press.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    showCancelConfirmation();
                                }
                                return true;
                            }
                            return false;
                        }
                    })


                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            showCancelConfirmation();
                        }
                    })
                    .negativeText(R.string.dialog_cancel)
                    .content(R.string.sending_in_progress)
                    .progress(false, 0, true)
                    .progressNumberFormat("%1d/%2d KB")
                    .build();

            // Input stays disabled until the dialog's dismiss listener runs.
            setInputEnabled(false);
            dialog.show();
        }

    }

    @Override
    public void cancelSendingNotification() {
        // Uses the same id as the notification created in onBytesSent. The fragment must still
        // have an activity here, or getActivity() returns null and the call throws.
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(7686468);
        }
    }

    /** The force-update flag the sending screens share. */
    @Override
    public boolean isSending() {
        return BaseBundleSenderActivity.sendingInProgress;
    }

    @Override
    public void setLocationRequired(boolean required) {
        // Read in onStart, so a change takes effect from the next start.
        locationEnabled = required;
    }

    @Override
    public void showDialogRes(int dialogRes) {
        showMessageResource(dialogRes);
    }

    @Override
    public void showErrorText(String message) {
        showError(message);
    }

    @Override
    public void showErrorRes(int errorRes) {
        showErrorResId(errorRes);
    }

    @Override
    public String getRequestId() {
        try {
            // Any failure in the device id lookup is logged and becomes null, which FormSender
            // treats as a missing id.
            return new DeviceIdProvider(getContext()).getDeviceId();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    @Override
    public Location getLocation() {
        // May still return a fix from an earlier connection, because the field is never cleared.
        return location;
    }

    /**
     * Replaces the sending dialog reference, so a later hideSendingDialog or progress update acts
     * on this dialog instead.
     */
    @Override
    public void showSuccessDialog() {
        // Built even when inactive, but shown only while active. Dismissing it returns to the
        // home screen if the fragment is still active.
        dialog = new MaterialDialog.Builder(getContext())
                .theme(Theme.LIGHT)
                .content(R.string.sending_success)
                .positiveText(R.string.dialog_positive)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (isActive()) {
                            returnToHome();
                        }
                    }
                })
                .build();

        if (isActive()) {
            dialog.show();
        }


    }

    @Override
    public void hideSendingDialog() {
        // Any open cancel prompt is closed as well, under the same active check.
        dismissCancelConfirmation();
        if (isActive() && wasResumed() && dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Stays null if no upload ever reported its size.
        if (notification != null) {
            notification.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Location is released on every stop. onStart asks again only while there is no fix yet.
        stopLocationUpdates();
        super.onStop();
    }

    /**
     * Does nothing without a client. Otherwise it removes the shared listener if the client is
     * connected, then disconnects. The client reference itself is kept.
     */
    private void stopLocationUpdates() {
        if (apiClient != null) {
            if (apiClient.isConnected() && locationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            }
            apiClient.disconnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (locationEnabled && isActive()) {
            // From API 23, location is requested only if runtime fine-location permission is
            // granted. Without it, nothing is requested and getLocation stays null. Earlier
            // versions are asked directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                }
            } else {
                requestLocation();
            }
        }

    }

    @Override
    public void onBytesReceived(long currentSize) {
        if (dialog != null && dialog.isShowing()) {
            // Progress is shown in whole KB, truncated; for example, 1,500 bytes shows as 1.
            dialog.setProgress((int) (currentSize / 1024));
        }
        // onBytesSent must have run first; a body under 1 KB counts as done. For example,
        // 1,536,000 bytes is 1500 KB, and 1500 * 100 / 3000 = 50.
        int currentPercent = totalSizeKb > 0 ? (int) (currentSize / 1024) * 100 / totalSizeKb : 100;
        // refresh the notification only on every second percent
        if (currentPercent != lastPercent && currentPercent % 2 == 0) {
            // Only even percents update the notification. A jump from 49 to 51 shows nothing until
            // the next even value, and 50 appears as the text "50/100%".
            lastPercent = currentPercent;
            notification.showProgress(currentPercent, String.format("%1$s/%2$s", currentPercent,
                    "100%"));
        }
    }

    @Override
    public void onBytesSent(long bytes) {
        if (dialog != null && dialog.isShowing()) {
            // The maximum is set only if the dialog is already showing. The total size and the
            // notification are set up either way.
            dialog.setMaxProgress((int) (bytes / 1024));
        }
        // For example, 3,072,000 bytes gives 3000 KB, and 1,000 bytes gives 0.
        totalSizeKb = (int) (bytes / 1024);
        com.solbedor.Utils.SNPNotification notification = new com.solbedor.Utils
                .SNPNotification(getActivity().getApplicationContext(), 7686468);
        notification.setText(getResources().getString(R.string.sending_in_progress));
        notification.setProgress(100, 0, false);
        this.notification = notification;
        notification.show();

    }


}
