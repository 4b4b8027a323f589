package com.solbedor.Utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The id the server knows this device by: the system's ANDROID_ID, or null where it has none.
 */
public class DeviceIdProvider {
    private final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
