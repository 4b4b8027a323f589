package com.solbedor.Utils;

/**
 * Receives a text result, such as an error message from an image download.
 */
public interface StringCallback {
    void onResult(String result);
}
