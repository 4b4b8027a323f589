/*
 * Stores the detector mode as an int preference under the key "mode".
 */
package com.solbedor.Scenes.DocumentDetector.Utils;

import android.content.Context;

import com.solbedor.Utils.Base.PreferenceStore;

public class DetectorSettings extends PreferenceStore {
    public DetectorSettings(Context context, String mode) {
        super(context, mode);
    }

    public void setMode(int mode) {
        setInt("mode", mode);
    }

    public int getMode() {
        // 7 is passed as the fallback for when no mode has been stored.
        return getInt("mode", 7);
    }
}
