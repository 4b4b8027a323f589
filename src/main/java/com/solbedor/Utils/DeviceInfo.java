/*
 * Reads the static Build fields to name the device, give its SDK level and judge whether it runs
 * on an emulated system. The Android id comes from a new DeviceIdProvider on each call. toString
 * joins all three, for example "Maker Model (33, id)", where the id part can read "null".
 */
package com.solbedor.Utils;

import android.content.Context;
import android.os.Build;

/**
 * Describes the device from its build properties and tells an emulated system from a real one.
 */
public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public boolean isEmulator() {
        // Returns true as soon as any one of the fingerprint, model, manufacturer, hardware or
        // product patterns matches. The brand test counts only when the device also starts with
        // "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getAndroidId() {
        return new DeviceIdProvider(context).getDeviceId();
    }

    @Override
    public String toString() {
        // Each part is read afresh at every call.
        return getDeviceName() + " (" + getSdkVersion() + ", " + getAndroidId() + ")";
    }
}
