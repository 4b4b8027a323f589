package com.solbedor.Utils;

/**
 * Receives a text result, such as the error message of a failed thumbnail save.
 */
public interface StringCallback {
    void onResult(String result);
}
