package com.solbedor.Utils;

/**
 * Receives a text result (an error message) from a background task.
 */
public interface StringCallback {
    void onResult(String result);
}
