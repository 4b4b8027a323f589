/*
 * Lists what the recorder presenter needs from its screen on top of ScanView, RequestExecutor and
 * ICameraAction: configuring and starting a MediaRecorder, reporting rotation and output
 * directory, and showing length labels, elapsed time, thumbnails, results, warnings and messages.
 * The methods that take a Runnable let the presenter hand the timing of work to the screen.
 */
package com.solbedor.Scenes.VideoRecorder;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;

import com.solbedor.Utils.Base.RequestExecutor;
import com.solbedor.Utils.Base.ScanView;

import java.io.File;

import pl.zalnozo.unifiedcamera.cameraapi.ICameraAction;

public interface RecorderView extends ScanView, RequestExecutor, ICameraAction {

    File getOutputDirectory();

    void swapCamera();

    void showVideoPath(String path);

    int getDisplayRotation();

    /**
     * Called with a recorder that is already configured and prepared; each label is null when the
     * module sets no such limit.
     */
    void startRecording(MediaRecorder recorder, String min, String max);

    boolean isRecorderConfigured(MediaRecorder mediaRecorder);

    void showThumbnail(File file);

    void setControlsEnabled(boolean b);

    void showRecordingResult(boolean b, String path);

    void onRecordStart();

    void resetRecordingState();

    void showRecordingUi();

    void resetUi();

    void hideRecordingUi();

    void setLengthLabels(String minText, String maxText);

    void setTextColor(int color);

    void showToast(int strRes);

    void showMessage(int strRes, String duration);

    /**
     * The presenter passes beginRecording here, so the screen decides when the start actually
     * runs.
     */
    void runOnRecordingReady(Runnable action);

    void postAction(Runnable runnable);

    void showStoppingIndicator();

    void showRecordingError();

    void showElapsedTime(String elapsed);

    void showRecordedVideo(Uri data);

    Bitmap getFrameThumbnail(long ms);

    void showNoVideoError();

    void showMessageWithOptions(int strRes, String duration, boolean b, boolean b1);

    void configureRecorder(MediaRecorder recorder);

    void setValueText(String value);

    void setDoneEnabled(boolean b);

    void showWarning(int strRes);
}
