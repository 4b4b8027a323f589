/*
 * Lists what the recorder screen asks of its presenter: starting, toggling and stopping recording,
 * reacting to taps, tracking the video path, thumbnail and temporary files, and judging recorded
 * or gallery-picked video.
 */
package com.solbedor.Scenes.VideoRecorder;

import android.net.Uri;

public interface RecorderActions {

    String getVideoPath();

    boolean deleteThumbnail();

    void releaseRecorder();

    void cleanUpTempFiles();

    void createThumbnail();

    void onDoneTapped();

    void saveThumbnail(long ms);

    void toggleRecording();

    void onSwapCameraTapped();

    void updateDoneButton();

    boolean isRecording();

    void stopRecording();

    void setVideoPath(String videoPath);

    boolean checkVideoAvailable(boolean b);

    void onRecordingFinished(long time, Uri data);

    void onGalleryResult(boolean b, String fileName);

    void onRecordTapped();
}
