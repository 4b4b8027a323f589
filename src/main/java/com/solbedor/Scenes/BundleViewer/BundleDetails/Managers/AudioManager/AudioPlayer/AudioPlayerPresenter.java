/*
 * Drives MediaPlayer playback of one url for a PlayerCallback view. The constructor prepares a
 * throwaway player only to read and report the duration, then releases it. Play works as a toggle
 * on whether mediaPlayer is set. resetPlayer builds and prepares a player, whose onPrepared seeks
 * and starts it, while releasePlayer stops it and remembers the position. A Handler repeats
 * progress updates every second while audio plays. savedPosition (milliseconds) and pendingPercent
 * carry the resume or seek point from one player instance to the next.
 */
package com.solbedor.Scenes.BundleViewer.BundleDetails.Managers.AudioManager.AudioPlayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Audio player presenter
 */
public class AudioPlayerPresenter
        implements  MediaPlaybackListener,
                    MediaPlayer.OnErrorListener {
    private Handler progressHandler;

    private MediaPlayer mediaPlayer;

    /**
     * Resume point in milliseconds; 0 means pendingPercent is used instead.
     */
    private int savedPosition;
    /**
     * Seek target in percent from a user drag, applied at the next prepare.
     */
    private int pendingPercent;
    private String url;

    private Runnable progressRunnable;
    private PlayerCallback view;

    public AudioPlayerPresenter(PlayerCallback view, String url) {
        this.view = view;
        this.url = url;

        initPlayer();
    }

    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            try {
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Duration probe only: the player is released right after reporting, which
                        // leaves mediaPlayer null so the first play takes the resetPlayer branch.
                        view.onTrackChanged(formatTime(mediaPlayer.getDuration()));

                        AudioPlayerPresenter.this.mediaPlayer.stop();
                        AudioPlayerPresenter.this.mediaPlayer.reset();
                        AudioPlayerPresenter.this.mediaPlayer.release();
                        AudioPlayerPresenter.this.mediaPlayer = null;
                    }
                });


                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // On failure the player is released and nulled and the view is told, which makes
                // the play button clickable.
                mediaPlayer.release();
                mediaPlayer = null;
                view.onError();
            }
        }
    }

    /**
     * Creates the progress update runnable.
     */
    private Runnable createProgressRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    stopProgressUpdates();
                }
            }
        };
    }

    /**
     * Stops progress update handler.
     */
    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Starts progress update handler.
     */
    private void startProgressUpdates() {
        // Each start makes a new Handler on the calling thread's looper; the runnable keeps itself
        // going by reposting in updateProgress.
        progressHandler = new Handler();
        progressRunnable = createProgressRunnable();
        progressHandler.post(progressRunnable);
    }

    @Override
    public void resetPlayer() {
        // Builds a player only when none exists, so further calls while one is preparing do
        // nothing.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            try {
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);

                // The view blocks the play button until onPrepared or an error.
                view.onPlayStopped();
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                view.onError();
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        view.onSeekComplete(i);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        pausePlayback();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        view.onError();
        // Returning false leaves the error unhandled, so MediaPlayer then calls the completion
        // listener where one is set, which here means pausePlayback.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Example: after a drag to 25 percent of a 200000 ms track, savedPosition becomes 50000
        // and playback starts there. A nonzero savedPosition from releasePlayer takes precedence
        // over any percent.
        if (savedPosition == 0) {
            savedPosition = pendingPercent * mediaPlayer.getDuration() / 100;
            pendingPercent = 0;
        }

        mediaPlayer.seekTo(savedPosition);
        mediaPlayer.start();

        view.onPlayCompleted();
        startProgressUpdates();
    }

    @Override
    public void startPlayback() {
        // Toggle: a live player is released and its position kept; otherwise a new one is
        // prepared.
        if (mediaPlayer != null) {
            releasePlayer();
        } else {
            resetPlayer();
        }
    }

    @Override
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();

            stopProgressUpdates();
            // The position is read after stop and before reset, while the player still holds it.
            savedPosition = mediaPlayer.getCurrentPosition();

            view.onBuffering();

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void pausePlayback() {
        if (mediaPlayer != null) {
            stopProgressUpdates();
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Resets to the start whether or not a player existed, then repaints the view at 00:00.
        savedPosition = 0;
        pendingPercent = 0;
        view.onPlayStarted();
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        // Reads the millisecond position, and the fragment's percent and duration text, from the
        // bundle and repaints the view with them.
        savedPosition = savedInstanceState.getInt("currentPosition");

        int percent = savedInstanceState.getInt("positionInPercent");
        String duration = savedInstanceState.getString("durationOfAudio");

        String time = formatTime(savedPosition);
        view.onDownloadProgress(time, duration, percent);
    }

    private void updateProgress(int progress, int duration) {
        String currentPosition = formatTime(progress);
        int currentPositionInPercent = toPercent(progress, duration);
        view.onProgress(currentPosition, currentPositionInPercent);
        // Reposting here keeps the loop at one tick per second until stopProgressUpdates removes
        // it.
        progressHandler.postDelayed(progressRunnable, 1000);
    }

    @Override
    public void seekTo(int percent) {
        // releasePlayer stores the current position, which is then discarded so that onPrepared
        // uses the new percent.
        releasePlayer();
        savedPosition = 0;
        pendingPercent = percent;
    }

    @Override
    public void restoreState(Bundle outState) {
        // Writes the millisecond position that saveState reads back after recreation.
        outState.putInt("currentPosition", savedPosition);
    }

    private String formatTime(long millis) {
        // Minutes and seconds are each wrapped at 60, so 3723000 ms (1 h 2 min 3 s) prints as
        // "02:03".
        return String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
    }

    private int toPercent(int progress, int duration) {
        // Integer percent; for example, 30000 ms of a 120000 ms track gives 25.
        return progress * 100 / duration;
    }
}
