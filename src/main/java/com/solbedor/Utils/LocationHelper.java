/*
 * Gets a device location by connecting a Google Play services client and, once connected with
 * location turned on, asking for high-accuracy updates. The first non-null fix goes to the
 * callback, then updates are removed and the client disconnected, so the updates stop after that
 * fix. If the client can't connect, a single GPS update from the platform LocationManager is tried
 * instead, and the callback gets an error only when that can't be requested. isTracking, set by
 * start and cleared by disconnect, decides whether a fix still reaches the callback.
 */
package com.solbedor.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.solbedor.R;

public class LocationHelper {

    private Context context;
    private GoogleApiClient apiClient;
    private LocationCallback callback;
    private LocationListener locationListener;

    /**
     * A delivered fix leaves this true, so finalize still calls disconnect after a one-shot fix.
     */
    private boolean isTracking = false;

    public LocationHelper(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void finalize() throws Throwable {
        if (isTracking) {
            disconnect();
        }
        super.finalize();
    }

    public void disconnect() {
        isTracking = false;
        if (apiClient != null) apiClient.disconnect();
    }

    public void start() {
        isTracking = true;

        // The Play services listener type, named in full to keep it apart from the
        // android.location listener used by requestPlatformFix.
        locationListener = new com.google.android.gms.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Null fixes are skipped and the updates keep running.
                if (location != null) {
                    if (isTracking) {
                        callback.onLocation(location);
                    }
                    // Unregistering after the first fix turns the repeating request into a
                    // one-shot; it happens whether or not the fix was delivered.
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

        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        try {
                            // With location switched off the client just disconnects, and the
                            // callback hears neither a fix nor an error.
                            if (!isLocationEnabled(context)) {
                                apiClient.disconnect();
                                return;
                            }
                            LocationRequest locationRequest = new LocationRequest();
                            // The interval is in milliseconds, asking for updates roughly three
                            // times a second until the first fix arrives.
                            locationRequest.setInterval(330);
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);

                        } catch (NullPointerException e) {
                            Crashlytics.logException(e);
                            callback.onError(new RuntimeException(context.getString(R.string.gps_service_connection_failed), e));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // Updates are removed only while still connected; the error is reported
                        // either way.
                        if (apiClient.isConnected()) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
                            apiClient.disconnect();
                        }

                        String message = context.getString(R.string.gps_service_suspended);
                        callback.onError(new RuntimeException(message));
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Without Play services the platform's location service gives the fix.
                        if (requestPlatformFix()) {
                            return;
                        }
                        RuntimeException exception = new RuntimeException(connectionResult.getErrorMessage());
                        exception.printStackTrace();
                        Crashlytics.logException(exception);
                        // Unlike the other errors this is a checked Exception, so callers of
                        // onError should accept any Throwable.
                        callback.onError(new Exception(context.getString(R.string.gps_service_connection_failed), exception));
                    }
                })
                .addApi(LocationServices.API)
                .build();

        apiClient.connect();
    }

    private boolean requestPlatformFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // False when there is no location service or GPS is turned off, leaving onConnectionFailed
        // to report the error.
        if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        }
        try {
            // The one-shot update is delivered on the main looper, so the callback runs on the
            // main thread whichever thread asked.
            manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The isTracking check drops a fix that arrives after disconnect.
                    if (isTracking && location != null) {
                        callback.onLocation(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
            return true;
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    private boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                return locationMode != Settings.Secure.LOCATION_MODE_OFF;

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // On older releases a null or empty list of allowed providers means location is off.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public interface LocationCallback {
        void onLocation(Location location);

        void onError(Throwable exception);
    }
}
