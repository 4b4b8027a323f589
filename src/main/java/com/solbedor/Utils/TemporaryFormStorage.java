/*
 * Keeps one current temporary form id in private shared preferences, overwriting any earlier id on
 * each save.
 */
package com.solbedor.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TemporaryFormStorage {

    private static final String PREFS_NAME = "TemporaryFormsPrefs";
    private static final String CURRENT_TEMP_ID_KEY = "currentTempId";

    public static void saveCurrentTempId(Context context, String tempId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(CURRENT_TEMP_ID_KEY, tempId);
        // apply writes to disk in the background, but loads in this process see the new value at
        // once.
        editor.apply();
    }

    public static String loadCurrentTempId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(CURRENT_TEMP_ID_KEY, null);
    }
}
