/*
 * Callback interface reporting an int state when it starts and when it updates.
 */
package com.solbedor.Utils.Base;

public interface StateCallback {

    void onStateStart(int state);

    void onStateUpdate(int state);
}
