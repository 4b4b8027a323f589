package com.solbedor.Utils;

import android.content.Context;

import com.solbedor.Utils.Base.PreferenceStore;

/**
 * The server's address. Without a stored one the service's own default is used.
 */
public class ServerUrlPrefs extends PreferenceStore {

    public static final String DEFAULT_URL = "https://service.example";

    public ServerUrlPrefs(Context context) {
        super(context, "serverUrlPrefs");
    }

    public String getUrl() {
        return getString("url", DEFAULT_URL);
    }

    public void setUrl(String url) {
        setString("url", url);
    }

    /** The OCR service's address; without a stored one the caller's default. */
    public String getOcrUrl(String defaultUrl) {
        return getString("ocrUrl", defaultUrl);
    }

    public void setOcrUrl(String url) {
        setString("ocrUrl", url);
    }
}
