/*
 * Static helpers for the display and window. They give sizes from the display metrics and from the
 * platform's own dimension resources, convert dp to px, set system UI flags, and lock, unlock and
 * read the orientation. They also check whether the screen is on, whether a navigation bar is
 * shown and whether there is an accelerometer. Each helper asks the system on every call and keeps
 * no state.
 */
package com.solbedor.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.PowerManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Screen measures in pixels.
 */
public class ScreenUtils {

    /** The display's {width, height}. */
    public static int[] getScreenSize(Context context) {
        // These are pixels in the current orientation, so width and height trade places after a
        // rotation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by the platform's resource name, and 0 when the platform has no such
        // dimension.
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    public static int dpToPx(int dp) {
        // Uses the system resources' density rather than a Context's. At density 2.75, 10 dp is
        // 27.5, which rounds to 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    /** Lays the content out behind the status bar. */
    public static void applyFullscreen(Activity activity) {
        // LAYOUT_STABLE keeps the reported insets the same when system bars hide or show.
        // LAYOUT_FULLSCREEN extends the layout under the status bar, which stays visible.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static boolean isScreenActive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // When no PowerManager is available, the screen is taken to be on.
        return powerManager == null || powerManager.isInteractive();
    }

    /** Keeps the current orientation until unlockScreen. */
    public static void lockScreen(Activity activity) {
        // LOCKED holds whatever orientation is current at the time of the call.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockScreen(Activity activity) {
        // UNSPECIFIED gives the choice of orientation back to the system.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether the system shows an on-screen navigation bar. */
    public static boolean hasNavigationBar(Resources resources) {
        // Reads the framework's own bool by name. If it is absent, getIdentifier returns 0 and the
        // answer is false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /** Whether the device can report its orientation (has an accelerometer). */
    public static boolean isSupportedDevice(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A device without a SensorManager or without a default accelerometer is not supported.
        return sensors != null && sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    private static int getSystemDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // Returns 0 when the platform defines no dimension by that name.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The screen's current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value. */
    public static int getOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean landscape = isLandscape(context.getResources());
        // Rotations of 180 and 270 are treated as the reversed form of the orientation reported by
        // the configuration.
        boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        // For example, a landscape configuration at ROTATION_270 gives REVERSE_LANDSCAPE, and a
        // portrait one at ROTATION_0 gives PORTRAIT.
        if (landscape) return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
