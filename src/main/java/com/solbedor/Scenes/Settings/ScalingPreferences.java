/*
 * Persists the scaling on/off flag as a boolean under "scalingState" in the "settingsPreferences"
 * store; when it has never been set it reads as true.
 */
package com.solbedor.Scenes.Settings;

import android.content.Context;

import com.solbedor.Utils.Base.PreferenceStore;

public class ScalingPreferences extends PreferenceStore {

    public ScalingPreferences(Context context) {
        super(context, "settingsPreferences");
    }

    public void setScalingState(boolean isScalingEnabled) {
        setBoolean("scalingState", isScalingEnabled);
    }

    public boolean getScalingState() {
        return getBoolean("scalingState", true);
    }
}
