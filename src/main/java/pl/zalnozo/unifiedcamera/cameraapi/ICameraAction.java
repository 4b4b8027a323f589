/*
 * Declares one query that returns the device orientation as an int.
 */
package pl.zalnozo.unifiedcamera.cameraapi;

public interface ICameraAction {
    int getDeviceOrientation();
}
