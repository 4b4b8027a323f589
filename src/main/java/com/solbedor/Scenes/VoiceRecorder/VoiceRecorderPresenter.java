/*
 * Actions the recorder screen asks of its presenter: record and play toggles, resets, deleting the
 * file and publishing a value.
 */
package com.solbedor.Scenes.VoiceRecorder;

public interface VoiceRecorderPresenter {
  void resetDuration();

  boolean hasRecordedFile();

  void onValueChanged(String localId, String value);

  void resetPlayback();

  void discardFile();

  void resetAll();

  void togglePlay();

  void onRecordClicked();

  void toggleRecording();
}
