/*
 * Screen callbacks the recorder presenter drives. They add recording, playback, timer, visualizer
 * and message updates to the request and scan views this interface extends.
 */
package com.solbedor.Scenes.VoiceRecorder;

import com.solbedor.Utils.Base.RequestExecutor;
import com.solbedor.Utils.Base.ScanView;

public interface VoiceRecorderView extends RequestExecutor, ScanView {
  void onRecordingStarted();

  void clearVisualizer();

  void onPlaybackStarted();

  void showPlaying();

  void onRecordFailed();

  void onTimerStarted();

  void showStopError();

  void showRecordedState();

  void showDuration(String duration);

  void showAmplitude(int maxAmplitude);

  void setRecordingToggle(boolean readyToRecord);

  void onPlaybackPaused();

  void showPlaybackDuration(String progress);

  void setWaveAnimating(boolean animating);

  void setTintColor(int colorRes);

  /**
   * The presenter hands its stop step here, and its start step to postStartRecording, so the
   * screen decides when each one runs.
   */
  void postStopRecording(Runnable runnable);

  void showWaveform(byte[] waveform);

  void postStartRecording(Runnable runnable);

  void onPlaybackReset();

  void setPlayingIcon(boolean showAsPlaying);

  void showMessageId(int messageRes);

  void setPlayEnabled(boolean value);

  /**
   * Either label may be null when the matching length limit is zero.
   */
  void setLabels(String timeString, String longendFormat);

  void openFile(String path);

  void setRemoveEnabled(boolean value);

  void showTimeLabel(String durationString);
}
