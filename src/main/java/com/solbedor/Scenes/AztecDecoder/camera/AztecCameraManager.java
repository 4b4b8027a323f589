/*
 * Camera manager for the decoder screen that passes its setup straight to the library base class,
 * reports camera exceptions to Crashlytics and ignores parameter errors.
 */
package com.solbedor.Scenes.AztecDecoder.camera;

import android.content.Context;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import pl.zalnozo.unifiedcamera.cameraapi.BaseCameraManager;
import pl.zalnozo.unifiedcamera.cameraapi.ICameraAction;

public class AztecCameraManager extends BaseCameraManager {
    public AztecCameraManager(
            Context context,
            ViewGroup previewContainer,
            ICameraAction parent,
            CameraManagerCallback callback,
            PreviewCallback previewCallback) {
        super(context, previewContainer, parent, callback, previewCallback);
    }

    @Override
    public void onHandleException(Exception e) {
        // Only logs the exception; the manager takes no recovery step itself.
        Crashlytics.logException(e);
    }

    @Override
    public void onParametersError(String s, int i) {

    }
}
