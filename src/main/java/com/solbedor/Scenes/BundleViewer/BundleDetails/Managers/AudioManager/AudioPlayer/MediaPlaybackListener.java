/*
 * Playback controls for an audio player (start, pause, seek, reset, release, and saving or
 * restoring state through a Bundle), combined with MediaPlayer's buffering, completion and
 * prepared callbacks.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AudioManager.AudioPlayer;

import android.media.MediaPlayer;
import android.os.Bundle;

public interface MediaPlaybackListener extends MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    void startPlayback();

    void pausePlayback();

    void releasePlayer();

    void resetPlayer();

    void saveState(Bundle state);

    void restoreState(Bundle state);

    void seekTo(int seekTime);
}
