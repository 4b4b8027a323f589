package com.solbedor.Utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.solbedor.Scenes.Settings.SettingsFragment;

/**
 * Device state helpers.
 */
public class DeviceUtils {

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        SettingsFragment.openAppSettingsForResult(activity, requestCode);
    }
}
