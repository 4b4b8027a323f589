/*
 * Hooks camera errors of BaseCameraManager: exceptions are logged to Crashlytics and the shared
 * ScanView shows a connection failure, while rejected parameters are only logged. Both
 * constructors differ only in the camera id.
 */
package com.solbedor.Scenes.VideoRecorder.camera;

import android.content.Context;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.solbedor.R;
import com.solbedor.Utils.Base.ScanView;

import pl.zalnozo.unifiedcamera.cameraapi.BaseCameraManager;
import pl.zalnozo.unifiedcamera.cameraapi.ICameraAction;

/**
 * Camera manager of the video recorder: camera failures are reported and shown on the recorder's
 * screen.
 */
public class VideoCameraManager extends BaseCameraManager {
    /**
     * View that receives the error message; it is shared with the recorder screen rather than
     * owned here.
     */
    private final ScanView errorView;

    public VideoCameraManager(Context context, ViewGroup previewContainer, ICameraAction parent,
                              CameraManagerCallback callback, RecorderPreviewCallback recorderCallback,
                              PreviewCallback previewCallback, ScanView errorView) {
        // Forwards with -1 as the camera id; what the base does with that value is decided in
        // BaseCameraManager.
        this(context, previewContainer, parent, callback, recorderCallback, previewCallback, -1, errorView);
    }

    public VideoCameraManager(Context context, ViewGroup previewContainer, ICameraAction parent,
                              CameraManagerCallback callback, RecorderPreviewCallback recorderCallback,
                              PreviewCallback previewCallback, int cameraId, ScanView errorView) {
        super(context, previewContainer, parent, callback, recorderCallback, previewCallback, cameraId);
        this.errorView = errorView;
    }

    @Override
    public void onHandleException(Exception e) {
        // The exception is logged before the message is shown, so a failure while showing it
        // cannot lose the report.
        Crashlytics.logException(e);
        errorView.showErrorRes(R.string.camera_connection_failure);
    }

    @Override
    public void onParametersError(String parameter, int value) {
        // A rejected parameter leaves only a log line with its name and value; unlike
        // onHandleException, nothing is shown to the user.
        Crashlytics.log("Camera parameter rejected: " + parameter + "=" + value);
    }
}
