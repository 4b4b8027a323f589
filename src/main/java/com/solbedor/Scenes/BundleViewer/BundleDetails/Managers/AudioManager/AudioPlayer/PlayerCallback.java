/*
 * Callbacks a player reports through: play started, stopped or completed, errors, buffering, seek
 * completion, track changes with duration text, playback progress and per-module download
 * percentage.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AudioManager.AudioPlayer;

public interface PlayerCallback {
    void onPlayStarted();

    void onPlayStopped();

    void onPlayCompleted();

    void onError();

    void onDownloadProgress(String moduleURL, String moduleTitle, int percentage);

    void onProgress(String trackPositionMin, int progress);

    void onTrackChanged(String trackDuration);

    void onSeekComplete(int seekTime);

    void onBuffering();
}
