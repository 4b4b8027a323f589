/*
 * Base for typed preference stores over one SharedPreferences file named prefsName, which is
 * opened in private mode on every call. Each setter writes a single key through its own editor and
 * returns without writing when the context is null. Each getter reads a single key and returns the
 * given default when that key is absent.
 */
package com.solbedor.Utils.Base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Simple wrapper for SharedPreferences.
 */
public abstract class PreferenceStore implements BaseMarker {

    /**
     * Kept as given; each call looks the preferences up from it again rather than holding a
     * SharedPreferences instance.
     */
    private final Context context;
    private final String prefsName;

    /**
     * Only stores the context and the file name; nothing is read or written until a getter or
     * setter runs.
     */
    public PreferenceStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    protected void setBoolean(String field, boolean value) {
        // A null context turns each setter into a no-op that raises no error; the getters have no
        // such check and use the context directly.
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(field, value);
        editor.apply();
        editor.commit();
    }

    protected boolean getBoolean(String field, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(field, defValue);
    }

    protected String getString(String field, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(field, defValue);
    }

    protected int getInt(String field, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(field, defValue);
    }

    protected void setString(String field, String value) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(field, value);
        editor.apply();
        editor.commit();
    }

    protected void setInt(String field, int value) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(field, value);
        editor.apply();
        editor.commit();
    }

    protected void setStringSet(String field, Set<String> tailIds) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(field, tailIds);
        editor.apply();
        editor.commit();
    }

    protected Set<String> getStringSet(String field) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key gives a new empty HashSet rather than null, so callers can iterate the
        // result without a null check.
        return prefs.getStringSet(field, new HashSet<String>());
    }
}
