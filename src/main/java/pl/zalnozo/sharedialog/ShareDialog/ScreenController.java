/*
 * Pins an activity to portrait or landscape, whichever its configuration shows at the moment, and
 * later hands the orientation back to the system. Both calls do nothing for a null activity.
 */
package pl.zalnozo.sharedialog.ShareDialog;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Locks the screen to its current orientation while a request runs and unlocks it afterwards.
 */
public class ScreenController {

    public enum State {
        ENABLED,
        DISABLED
    }

    public static void disableOrientationChanges(Activity activity) {
        if (activity == null) {
            return;
        }
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only the two plain orientations are requested, so a reverse landscape or reverse
        // portrait screen is asked to take the plain form.
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void enableOrientationChanges(Activity activity) {
        if (activity != null) {
            // UNSPECIFIED lets the system choose the orientation again.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
