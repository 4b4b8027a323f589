/*
 * Lets the pager adapters report a photo tap so the activity toggles its chrome.
 */
package com.solbedor.Scenes.Gallery;

public interface PhotoChromeListener {
    void toggleChrome();
}
