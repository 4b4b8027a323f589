/*
 * Runs one voice-recording form field. It records microphone audio to a file from FileSaver, plays
 * it back with a waveform visualizer, and sends the file as the field's output through FormSender.
 * Record and play are toggles kept in readyToRecord and readyToPlay, and each flag flips right
 * after its start or stop step is chosen. One Handler timer updates the elapsed-time label every
 * second during both recording and playback. When a minimum length is set, the tint stays red and
 * belowMinLength stays true until that time passes, and a recording stopped before then is
 * deleted.
 */
package com.solbedor.Scenes.VoiceRecorder;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.R;
import com.solbedor.Utils.Base.FormSender;
import com.solbedor.Utils.FileSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VoiceRecorderPresenterImpl extends FormSender implements VoiceRecorderPresenter,
    MediaRecorder.OnInfoListener,
    MediaPlayer.OnCompletionListener {
  private String fileName = null;

  private MediaRecorder recorder = null;

  private MediaPlayer player = null;

  /**
   * True when the next record toggle should start a recording; readyToPlay plays the same role for
   * playback.
   */
  private boolean readyToRecord = true;

  private boolean readyToPlay = true;

  private boolean timerRunning;

  /**
   * Set at each timer start when a minimum exists, and cleared by the warning runnable after
   * minDurationMs. A recording stopped earlier therefore counts as too short.
   */
  private boolean belowMinLength;

  private long elapsedTime;

  private long startTime;

  private Handler timerHandler;

  private Handler amplitudeHandler;

  private Handler warningHandler;

  private Visualizer visualizer;

  private Equalizer equalizer;

  private Runnable timerRunnable;

  private Runnable amplitudeRunnable;

  private Runnable warningRunnable;

  private VoiceRecorderView view;

  private FileSaver storage;

  private ModuleModel module;

  /**
   * Both limits are converted from the module's seconds, e.g. 30 becomes 30000. A zero limit gets
   * no label.
   */
  private int minDurationMs;

  private int maxDurationMs;

  /**
   * initState runs last because the labels need both limits. fileName is only checked against
   * null; every file operation goes through storage.
   */
  public VoiceRecorderPresenterImpl(VoiceRecorderView view, FileSaver storage, ModuleModel module,
      String localId) {
    super(view);
    this.view = view;
    this.storage = storage;
    this.module = module;
    this.fileName = localId;
    setMinLength(module.minLength);
    setMaxLength(module.maxLength);
    initState();
  }

  /**
   * With readyToPlay true this starts or resumes playback, otherwise it pauses. The flag then
   * flips, so the next call does the opposite.
   */
  private void togglePlayback() {
    setPlaying(readyToPlay);
    view.setPlayingIcon(readyToPlay);
    readyToPlay = !readyToPlay;
  }

  private Visualizer.OnDataCaptureListener createCaptureListener() {
    return new Visualizer.OnDataCaptureListener() {
      @Override
      public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        view.showWaveform(bytes);
      }

      @Override
      public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

      }
    };
  }

  private String getFilePath() {
    return storage.getVideoPath();
  }

  /**
   * Opens the saved file only to read its length, then releases the player, so a later
   * startPlayback builds a fresh one. Returns the clock-style duration, or null on failure or when
   * a player already exists.
   */
  private String preparePlayback() {
    String durationString = null;
    if (player == null) {
      player = new MediaPlayer();
      FileInputStream fileDescriptor = null;
      try {
        fileDescriptor = new FileInputStream(storage.getVideoPath());
        player.setDataSource(fileDescriptor.getFD());
        player.setOnCompletionListener(this);
        player.prepare();
        durationString = formatDuration(true, player.getDuration());
        if (isPlayerActive()) {
          player.release();
          player = null;
        }
      } catch (Exception e) {
        Log.e("AudioRecordTest", "prepare() failed");
        Crashlytics.logException(e);
        e.printStackTrace();
        player.release();
        player = null;
      } finally {
        if (fileDescriptor != null) {
          try {
            fileDescriptor.close();
          } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
          }
        }
      }
    }
    return durationString;
  }

  /**
   * Builds at most one output: the saved file as audio/mpeg under the module's id, type and label.
   * The list is empty when fileName is null.
   */
  private List<OutputValueModel> buildOutputs() {
    final ModuleModel module = this.module;
    List<OutputValueModel> outputs = new ArrayList<>(1);
    if (fileName != null) {
      String path = storage.getVideoPath();
      File file = new File(path);
      ArrayList<File> fileList = new ArrayList<>(1);
      fileList.add(file);
      outputs.add(new OutputValueModel(module.id, module.type, module.label, fileList, "audio/mpeg"));

    }
    return outputs;
  }

  private void publishOutput() {
    List<OutputValueModel> outputs = buildOutputs();
    sendForm(outputs);
  }

  private boolean isPlayerActive() {
    return player != null;
  }

  /**
   * Labels use the short form, e.g. a 30000 ms minimum shows as 30s. A file left from an earlier
   * session is shown as recorded, with its duration and the remove control enabled.
   */
  private void initState() {
    final String minLengthString = minDurationMs != 0 ? formatDuration(false, minDurationMs) : null;
    final String maxLengthString = maxDurationMs != 0 ? formatDuration(false, maxDurationMs) : null;
    view.setLabels(minLengthString, maxLengthString);
    if (hasRecordedFile()) {
      view.showPlaybackDuration(preparePlayback());
      view.showRecordedState();
      view.setRemoveEnabled(true);
    } else {
      view.setRemoveEnabled(false);
    }
  }

  /**
   * A null player means starting fresh from the file; an existing player is one that was paused
   * and is now resumed.
   */
  private void startPlayback() {
    startTime = System.currentTimeMillis();
    if (player == null) {
      player = new MediaPlayer();
      FileInputStream fin = null;
      boolean started = false;
      try {
        fin = new FileInputStream(storage.getVideoPath());
        player.setDataSource(fin.getFD());
        player.setOnCompletionListener(this);
        player.prepare();
        view.showPlaybackDuration(formatDuration(false, player.getDuration()));
        view.onPlaybackStarted();
        player.start();
        started = true;
        setupVisualizerFromPlayer();
      } catch (Exception e) {
        Log.e("AudioRecordTest", "prepare() failed");
        Crashlytics.logException(e);
        e.printStackTrace();
        // Only a player that never started is dropped; a visualizer failure leaves playback on.
        if (!started) {
          player.release();
          player = null;
          // togglePlayback flips this after the call, leaving the next toggle ready to start again.
          readyToPlay = false;
          view.onPlaybackReset();
          return;
        }
      } finally {
        if (fin != null) {
          try {
            fin.close();
          } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
          }
        }
      }
    } else {
      // Keeps the clock running on from the pause point. Paused at 3000 ms and resumed at time T,
      // startTime becomes T - 3000, so the next tick shows 00:03.
      startTime -= elapsedTime;
      player.start();
      setVisualizerEnabled(true);
    }
    // Both paths restart the timer, which also turns the tint red again when a minimum is set.
    // Clearing timerRunning makes the first tick report onTimerStarted again.
    view.showPlaying();
    timerRunning = false;
    startTimer();
  }

  /**
   * Each failure path sets readyToRecord back to true, so the next toggle tries to start again,
   * and deletes any partial file.
   */
  private void startRecording() {
    startTime = System.currentTimeMillis();
    recorder = new MediaRecorder();
    try {
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    } catch (RuntimeException e) {
      Crashlytics.logException(e);
      e.printStackTrace();
      recorder = null;
      discardFile();
      resetDuration();
      view.showErrorRes(R.string.recording_failure);
      view.onRecordFailed();
      readyToRecord = true;
      return;
    }
    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    recorder.setOutputFile(storage.getVideoFilePath());
    recorder.setAudioEncoder(3);
    recorder.setAudioEncodingBitRate(192000);
    recorder.setAudioSamplingRate(44100);
    // The recorder reports reaching this limit through onInfo; MediaRecorder treats zero as no
    // limit.
    recorder.setMaxDuration(maxDurationMs);
    recorder.setOnInfoListener(this);
    try {
      recorder.prepare();
      recorder.start();
    } catch (IOException | IllegalStateException e) {
      // stop can throw on a recorder that never started; that exception is swallowed so release
      // still runs.
      try {
        recorder.stop();
      } catch (RuntimeException ex) {
        e.printStackTrace();
      }
      readyToRecord = true;
      recorder.reset();
      recorder.release();
      recorder = null;
      discardFile();
      resetDuration();
      view.onRecordFailed();
      Log.e("AudioRecordTest", "prepare() failed");
      e.printStackTrace();
      Crashlytics.logException(e);
      return;
    }
    startTimer();
    view.onRecordingStarted();
    // Although this is cleared after startTimer, it still runs before the first tick, because
    // Handler.post only queues the tick.
    timerRunning = false;
    startAmplitudeUpdates();
  }

  /**
   * One-shot timer: after minDurationMs the recording counts as long enough and the tint returns
   * to normal. If recording stops first, cancelWarningFlash drops it and belowMinLength stays
   * true.
   */
  private void startMinLengthWarning() {
    warningRunnable = new Runnable() {
      @Override
      public void run() {
        belowMinLength = false;
        view.setTintColor(R.color.textPrimaryDarkBackground);
      }
    };
    warningHandler = new Handler();
    warningHandler.postDelayed(warningRunnable, minDurationMs);
  }

  private void cancelWarningFlash() {
    if (warningHandler != null) {
      warningHandler.removeCallbacks(warningRunnable);
    }
  }

  private void cancelTimer() {
    if (timerHandler != null) {
      timerHandler.removeCallbacks(timerRunnable);
    }
  }

  private void cancelAmplitudeUpdates() {
    if (amplitudeHandler != null) {
      amplitudeHandler.removeCallbacks(amplitudeRunnable);
    }
    view.clearVisualizer();
  }

  private void setupVisualizerFromPlayer() {
    view.clearVisualizer();
    view.setWaveAnimating(false);
    setupVisualizer(player.getAudioSessionId());
  }

  private void startTimer() {
    timerHandler = new Handler();
    // tinted red until the minimum length has passed
    if (minDurationMs > 0) {
      belowMinLength = true;
      view.setTintColor(R.color.materialRed);
      startMinLengthWarning();
    }
    timerRunnable = new Runnable() {
      @Override
      public void run() {
        onTimerTick();
      }
    };
    timerHandler.post(timerRunnable);
  }

  private void startAmplitudeUpdates() {
    view.clearVisualizer();
    amplitudeHandler = new Handler();
    view.setWaveAnimating(true);
    amplitudeRunnable = createAmplitudeTask();
    amplitudeHandler.post(amplitudeRunnable);
  }

  /**
   * Reschedules itself every 1000 ms until cancelTimer removes it; e.g. 65000 ms elapsed shows as
   * 01:05.
   */
  private void onTimerTick() {
    elapsedTime = System.currentTimeMillis() - startTime;
    String durationString = formatDuration(true, elapsedTime);
    view.showDuration(durationString);
    timerHandler.postDelayed(timerRunnable, 1000);
    if (!timerRunning) {
      view.onTimerStarted();
      timerRunning = true;
    }
  }

  /**
   * Polls the recorder's peak amplitude every 40 ms. It stops by itself once recorder is null,
   * which every stop path leaves it.
   */
  private Runnable createAmplitudeTask() {
    return new Runnable() {
      @Override
      public void run() {
        if (isRecording()) {
          int maxAmplitude = recorder.getMaxAmplitude();
          view.showAmplitude(maxAmplitude);
          int amplitudePollingTime = 40;
          amplitudeHandler.postDelayed(this, amplitudePollingTime);
        }
      }
    };
  }

  /**
   * Stops the clock before pausing. elapsedTime keeps the last tick's value, which the resume in
   * startPlayback uses.
   */
  private void pausePlayback() {
    cancelTimer();
    view.onPlaybackPaused();
    setVisualizerEnabled(false);
    player.pause();
  }

  private boolean isRecording() {
    return recorder != null;
  }

  /**
   * The finally block releases the recorder on both paths, including the early return after a
   * failed stop.
   */
  private void stopRecording() {
    cancelTimer();
    cancelWarningFlash();
    cancelAmplitudeUpdates();
    try {
      if (recorder != null) recorder.stop();
    } catch (RuntimeException e) {
      e.printStackTrace();
      view.setPlayEnabled(false);
      resetDuration();
      view.showStopError();
      discardFile();
      return;
    } finally {
      if (recorder != null) {
        recorder.reset();
        recorder.release();
        recorder = null;
      }
    }
    // belowMinLength still being true means the warning runnable never fired, so the clip is
    // shorter than minDurationMs and is deleted.
    if (!belowMinLength) {
      view.setPlayEnabled(true);
    } else {
      view.showMessageId(R.string.recording_finished_too_short);
      view.setPlayEnabled(false);
      resetDuration();
      view.showStopError();
      discardFile();
    }
  }

  @Override
  public void resetDuration() {
    view.showTimeLabel(formatDuration(true, 0));
  }

  @Override
  public boolean hasRecordedFile() {
    File file = new File(getFilePath());
    return file.exists();
  }

  @Override
  protected FormSendCallback createCallback() {
    return new RecordResponseCallback();
  }

  /**
   * Also runs on completion. Releasing the player means the next play starts from the beginning
   * with a new one.
   */
  @Override
  public void resetPlayback() {
    setVisualizerEnabled(false);
    readyToPlay = true;
    view.onPlaybackReset();
    if (isPlayerActive()) {
      player.release();
      player = null;
    }
    cancelTimer();
  }

  @Override
  public void discardFile() {
    storage.deleteVideo();
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    resetPlayback();
  }

  @Override
  public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
    onRecorderInfo(what);
  }

  @Override
  public void resetAll() {
    resetPlayback();
    resetDuration();
  }

  @Override
  public void togglePlay() {
    if (hasRecordedFile()) {
      togglePlayback();
    } else {
      view.showDialogRes(R.string.recorder_cannot_playing);
    }
  }

  /**
   * Stops whatever is active: setting the flags to false makes toggleRecording choose stop and
   * togglePlayback choose pause.
   */
  @Override
  public void onRecordClicked() {
    if (recorder != null) {
      readyToRecord = false;
      toggleRecording();
      // Stops the tick at once, since stopRecording runs only when the posted runnable does.
      timerHandler.removeCallbacks(timerRunnable);
    }
    if (player != null) {
      readyToPlay = false;
      togglePlayback();
    }
  }

  @Override
  public void toggleRecording() {
    try {
      setRecording(readyToRecord);
      view.setRecordingToggle(readyToRecord);//showing as recording
      readyToRecord = !readyToRecord;
    } catch (RuntimeException e) {
      e.printStackTrace();
      Crashlytics.logException(e);
      readyToRecord = true;
      // put ui to default state
      cancelAmplitudeUpdates();
      view.setRecordingToggle(false);
      view.setPlayEnabled(false);
      view.showErrorRes(R.string.recording_failure);
    }
  }

  /**
   * A value equal to the local id opens the recorded file instead of sending it.
   */
  private void publishIfSame(String localId, String value) {
    if (localId.equals(value)) {
      view.openFile(getFilePath());
    } else {
      publishOutput();
    }
  }

  private void validateAndPublish(String localId, String value) {
    if (hasRecordedFile()) {
      publishIfSame(localId, value);
    } else {
      view.showDialogRes(R.string.recorder_action_file_not_exist);
    }
  }

  private void setPlaying(boolean playing) {
    if (playing) {
      startPlayback();
    } else {
      pausePlayback();
    }
  }

  private void setRecording(boolean readyToRecord) {
    if (readyToRecord) {
      view.postStartRecording(new Runnable() {
        @Override
        public void run() {
          startRecording();
        }
      });
    } else {
      view.postStopRecording(new Runnable() {
        @Override
        public void run() {
          stopRecording();
        }
      });
    }
  }

  private void setMinLength(int length) {
    minDurationMs = length * 1000;
  }

  /**
   * Releases any earlier visualizer and equalizer before attaching new ones to the player's audio
   * session.
   */
  private void setupVisualizer(int sessionId) {

    if (visualizer != null) {
      visualizer.release();
      visualizer = null;
    }
    if (equalizer != null) {
      equalizer.release();
    }
    visualizer = new Visualizer(sessionId);

    equalizer = new Equalizer(0, sessionId);
    equalizer.setEnabled(true);

    Visualizer.getCaptureSizeRange();
    // Uses the smallest supported capture size and the maximum capture rate. Both waveform and FFT
    // capture are on, but only waveform data reaches the view.
    visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
    visualizer.setDataCaptureListener(createCaptureListener(), Visualizer.getMaxCaptureRate(), true, true);
    setVisualizerEnabled(true);
  }

  private void setVisualizerEnabled(boolean enabled) {
    if (visualizer != null) {
      visualizer.setEnabled(enabled);
    }
  }

  private void setMaxLength(int length) {
    maxDurationMs = length * 1000;
  }

  /**
   * At the recorder's max duration the recording is stopped as if toggled, and the user is told it
   * ended for being too long.
   */
  private void onRecorderInfo(int what) {
    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
      readyToRecord = false;
      toggleRecording();
      view.showMessageId(R.string.recording_finished_too_long);
      timerHandler.removeCallbacks(timerRunnable);
    }
  }

  /**
   * Publishing is refused while belowMinLength is set. An active recording is stopped here
   * directly rather than posted, so the file is complete before validateAndPublish checks it. A
   * failed stop deletes the file and publishes nothing.
   */
  @Override
  public void onValueChanged(String localId, String value) {
    if (!belowMinLength) {
      if (isRecording()) {
        cancelTimer();
        cancelAmplitudeUpdates();
        boolean stopFailed = false;
        try {
          recorder.stop();
        } catch (RuntimeException e) {
          e.printStackTrace();
          stopFailed = true;
        }
        recorder.reset();
        recorder.release();
        recorder = null;
        readyToRecord = true;
        if (stopFailed) {
          view.setPlayEnabled(false);
          resetDuration();
          view.showStopError();
          discardFile();
          return;
        }
      }
      validateAndPublish(localId, value);
    } else {
      view.showDialogRes(R.string.recording_finished_too_short);
    }
  }

  /**
   * Despite the variable names, hours holds whole minutes modulo 60 and minutes holds seconds
   * modulo 60. For 125000 ms the clock form is 02:05 and the short form 2m5s, while zero gives
   * 00:00 or an empty string. An hour or more wraps around, e.g. 3600000 ms gives 00:00.
   */
  public String formatDuration(boolean clockFormat, long millis) {
    int hours = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1));
    int minutes = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
    String returnString;
    // do not hide anything
    if (clockFormat) {
      return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
    }
    // hide zeros
    returnString = hours != 0 ? Integer.toString(hours) + "m" : "";
    returnString += minutes != 0 ? Integer.toString(minutes) + "s" : "";
    return returnString;
  }

  /**
   * After the base success handling, removes a stored file through storage.deleteFirstMatch.
   */
  protected class RecordResponseCallback extends FormSendCallback {
    protected RecordResponseCallback() {
      super();
    }

    @Override
    public void onSuccess(ResponseModel response) {
      super.onSuccess(response);
      storage.deleteFirstMatch();
    }
  }
}
