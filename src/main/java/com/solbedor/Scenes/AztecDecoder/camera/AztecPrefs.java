/*
 * Keeps a set of API key strings under one key in the preference store named aztecDecoderPrefs,
 * with calls to clear, add to and read the set.
 */
package com.solbedor.Scenes.AztecDecoder.camera;

import android.content.Context;

import com.solbedor.Utils.Base.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

public class AztecPrefs extends PreferenceStore {
    public AztecPrefs(Context ctx) {
        super(ctx, "aztecDecoderPrefs");
    }

    public void clearKeys() {
        this.setStringSet("SAVED_API_KEYS", new HashSet<String>());
    }

    public void saveApiKey(String apiKey) {
        Set<String> saved = this.getStringSet("SAVED_API_KEYS");
        // A new set is built from the stored one plus the key, leaving the set read back
        // untouched; a key already present is not duplicated.
        Set<String> newSaved = new HashSet<>();
        newSaved.addAll(saved);
        newSaved.add(apiKey);
        this.setStringSet("SAVED_API_KEYS", newSaved);
    }

    public String[] getApiKeys() {
        Set<String> keys = this.getStringSet("SAVED_API_KEYS");
        // The array order follows set iteration and is not fixed.
        return keys.toArray(new String[keys.size()]);
    }
}
