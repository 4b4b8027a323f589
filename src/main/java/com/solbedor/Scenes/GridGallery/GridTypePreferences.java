/*
 * Persists the chosen grid type (0, 1 or 2) per orientation in the store named
 * "configurationManagerPrefs", using one int key for each orientation. Both getters return 0 when
 * nothing is stored, which the fragment maps to its fewest columns.
 */
package com.solbedor.Scenes.GridGallery;

import android.content.Context;

import com.solbedor.Utils.Base.PreferenceStore;

public class GridTypePreferences extends PreferenceStore {

    private static final String KEY_GRID_TYPE_HORIZONTAL = "gridTypeHorizontal";
    private static final String KEY_GRID_TYPE_LANDSCAPE = "gridTypeLandscape";

    public GridTypePreferences(Context context) {
        super(context, "configurationManagerPrefs");
    }

    /**
     * The portrait choice is written under KEY_GRID_TYPE_HORIZONTAL, and getPortraitGridType reads
     * the same key.
     */
    public void setPortraitGridType(int type) {
        setInt(KEY_GRID_TYPE_HORIZONTAL, type);
    }

    public void setLandscapeGridType(int type) {
        setInt(KEY_GRID_TYPE_LANDSCAPE, type);
    }

    public int getPortraitGridType() {
        return getInt(KEY_GRID_TYPE_HORIZONTAL, 0);
    }

    public int getLandscapeGridType() {
        return getInt(KEY_GRID_TYPE_LANDSCAPE, 0);
    }
}
