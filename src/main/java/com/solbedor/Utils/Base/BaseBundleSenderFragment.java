/*
 * Shows sending progress for a bundle upload and collects a one-time device location that the
 * sender can read through getLastLocation. SendCallbacks drive the UI in order: onSendStart opens
 * a blocking progress dialog, onTotalSize sets its maximum and posts a progress notification,
 * onProgress updates both, and onSendSuccess or onSendStopped closes it. Location updates start in
 * onStart when permission allows and stop at the first non-null fix or in onStop. Subclasses
 * supply onSendCompleted, which runs after the success dialog closes, and setSendCancelable, which
 * is turned off while the progress dialog is up.
 */
package com.solbedor.Utils.Base;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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
import com.solbedor.Utils.Design.RetryBar;
import com.solbedor.Utils.ReportArchiver;
import com.solbedor.Utils.SNPNotification;

/**
 * Base class for all sending bundle fragments. Provided default implementation of sending callbacks as well as location receiving.
 */
public abstract class BaseBundleSenderFragment extends BaseSpiceFragment implements SendCallbacks {
  /**
   * Created once and reused by every later client; it records the first non-null location, then
   * removes its updates and disconnects.
   */
  private LocationListener locationListener;
  private Location lastLocation;
  private GoogleApiClient googleApiClient;

  protected MaterialDialog progressDialog;
  protected RetryBar retryBar;
  private SNPNotification progressNotification;
  /**
   * Last percent pushed to the notification and the total size in KB, both used by onProgress to
   * limit notification updates.
   */
  private int lastPercent = 0, totalKb;
  private boolean locationEnabled = true;


  @Override public void onStart() {
    super.onStart();
    // On Android M and later, updates start only if fine location permission is already granted;
    // this never asks for it.
    if (locationEnabled && isFragmentActive()) {
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (ContextCompat.checkSelfPermission(getContext(),
          Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          startLocationUpdates();
        }
      } else {
        startLocationUpdates();
      }
    }
  }


  /**
   * Does nothing once the state is saved or the fragment is detached, so no dialog is built in
   * those states.
   */
  @Override public void onSendStart() {
    if (!isFragmentActive() || !isResumedState()) return;
    progressDialog = new MaterialDialog.Builder(getContext())
      .theme(Theme.LIGHT)
      .cancelable(false)
      .autoDismiss(false)
      .title(R.string.sending_dialog_title)
      .dismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          setSendCancelable(true);
        }
      })
      .keyListener(new DialogInterface.OnKeyListener() {
        // Every back key event is consumed so the dialog cannot close; only ACTION_UP opens the
        // confirm bar, so one press shows it once rather than for both down and up.
        @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
              showCancelConfirm();
            }
            return true;
          }
          return false;
        }
      })
      .onNegative(new MaterialDialog.SingleButtonCallback() {
        @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
          showCancelConfirm();
        }
      })
      .negativeText(R.string.dialog_cancel)
      .content(R.string.sending_in_progress)
      .progress(false, 0, true)
      .progressNumberFormat("%1d/%2d KB")
      .build();
    // Turned back on by the dismiss listener above.
    setSendCancelable(false);
    progressDialog.show();
  }

  @Override public void onSendStopped() {
    dismissCancelConfirm();
    if (isFragmentActive() && isResumedState() && progressDialog != null) progressDialog.dismiss();
  }

  protected void showCancelConfirm() {
    if (!isFragmentActive() || !isResumedState()) return;
    // Confirming on the bar stops the send the same way a stop callback would, closing the dialog,
    // then calls cancelAllRequests.
    retryBar = new RetryBar(getContext(), new RetryBar.RetryListener() {
      @Override public void onRetry() {
        onSendStopped();
        cancelAllRequests();
      }
    });
    retryBar.show();
  }

  protected void dismissCancelConfirm() {
    if (isFragmentActive() && isResumedState() && retryBar != null) retryBar.dismiss();
  }

  @Override public void onSendSuccess() {
    // Replaces the progress dialog reference, so later onProgress and onSendStopped calls act on
    // this success dialog; onSendCompleted runs when it is dismissed, but only if the fragment is
    // still attached.
    progressDialog = new MaterialDialog.Builder(getContext())
      .theme(Theme.LIGHT)
      .content(R.string.sending_success)
      .positiveText(R.string.dialog_positive)
      .dismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          if (isFragmentActive()) onSendCompleted();
        }
      }).build();
    if (isFragmentActive()) progressDialog.show();
  }

  /**
   * Example: totalKb 1000 and read 512000 bytes gives 500 KB and 500 * 100 / 1000 = 50 percent.
   * Only even percents that differ from the last one reach the notification, so 51 is skipped and
   * 52 is sent.
   */
  @Override public void onProgress(long read) {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.setProgress((int) (read / 1024));
    }
    //notification
    int percent = totalKb == 0 ? 100 : ((int) (read / 1024)) * 100 / totalKb;
    if (percent != lastPercent) {
      if (percent % 2 == 0) {
        lastPercent = percent;
        progressNotification.updateProgress(percent, String.format("%1$s/%2$s", percent, "100%"));
      }
    }
  }

  @Override public void onTotalSize(long size) {
    if (progressDialog != null && progressDialog.isShowing()) progressDialog.setMaxProgress((int) (size / 1024));

    //notification
    totalKb = (int) (size / 1024);
    // onSendFinished cancels this same notification id through NotificationManager.
    progressNotification = new SNPNotification(getActivity().getApplicationContext(), 7686468)
      .setText(getResources().getString(R.string.sending_in_progress))
      .setProgress(100, 0, false);
    progressNotification.show();
  }

  /**
   * Returns the archive path, or null after logging the exception when archiving throws.
   */
  @Override public String getReportPath() {
    try {
      return new ReportArchiver(getContext()).createArchive();
    } catch (Exception e) {
      Crashlytics.logException(e);
      return null;
    }
  }

  @Override public void onStop() {
    if (googleApiClient != null) {
      // Updates are removed only from a connected client; the client is then disconnected either
      // way.
      if (googleApiClient.isConnected() && locationListener != null) LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
      googleApiClient.disconnect();
    }
    super.onStop();
  }

  @Override public void onDestroy() {
    if (progressNotification != null) progressNotification.cancel();
    super.onDestroy();
  }

  @Override public void onSendFinished() {
    NotificationManager mNotifyMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    if (mNotifyMgr != null) mNotifyMgr.cancel(7686468);
  }

  protected abstract void onSendCompleted();

  protected abstract void setSendCancelable(boolean enable);

  protected void startLocationUpdates() {
    // Runs when no client exists yet, or when no fix has arrived and the fragment is attached;
    // once lastLocation is set, later onStart calls do nothing.
    if (googleApiClient == null || (lastLocation == null && isFragmentActive())) {
      if (locationListener == null) {
        locationListener = new LocationListener() {
          @Override public void onLocationChanged(Location location) {
            if (location != null) {
              lastLocation = location;
              try {
                if (googleApiClient.isConnected()) {
                  LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                  googleApiClient.disconnect();
                }
              } catch (IllegalStateException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
              }
            }
          }
        };
      }
      // An older client is disconnected before it is replaced, so only one stays connected.
      if (googleApiClient != null) googleApiClient.disconnect();
      googleApiClient = new GoogleApiClient.Builder(
        getContext()).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
        @Override public void onConnected(Bundle arg0) {
          try {
            // When location is reported unavailable the client just disconnects and no fix is
            // recorded; when it is available, high-accuracy updates are asked for every 1000 ms
            // until the listener gets its first fix.
            if (LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient) != null) {
              if (LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient).isLocationAvailable()) {
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(1000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
              } else {
                googleApiClient.disconnect();
              }
            }
          } catch (NullPointerException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
          }
        }

        @Override public void onConnectionSuspended(int arg0) {
          if (googleApiClient.isConnected()) LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
      }).addApi(LocationServices.API).build();
      googleApiClient.connect();
    }
  }

  @Override public Location getLastLocation() {
    return lastLocation;
  }
}
