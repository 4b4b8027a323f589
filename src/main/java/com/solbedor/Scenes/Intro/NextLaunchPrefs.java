/*
 * Stores one boolean flag under "nextLaunch" in the "configurationManagerPrefs" store;
 * isNextLaunch reads false until setNextLaunch has written a value.
 */
package com.solbedor.Scenes.Intro;

import android.content.Context;

import com.solbedor.Utils.Base.PreferenceStore;

public class NextLaunchPrefs extends PreferenceStore {

    public NextLaunchPrefs(Context context) {
        super(context, "configurationManagerPrefs");
    }

    public void setNextLaunch(boolean nextLaunch) {
        setBoolean("nextLaunch", nextLaunch);
    }

    public boolean isNextLaunch() {
        return getBoolean("nextLaunch", false);
    }
}
