/*
 * Runs a video capture screen. It builds and prepares a MediaRecorder, ticks an elapsed-time
 * label, and runs a one-shot minimum-length timer on Handlers. After stopping, it decides whether
 * the clip is kept and thumbnailed or deleted. The view configures the recorder and owns the UI,
 * and the FileSaver owns the video file, the cached thumbnail and deletion. The length limits stay
 * zero until setVideoPath runs, since that is the only caller of updateLengthLabels. Kept or
 * picked videos are sent as one mp4 output through the inherited sendForm.
 */
package com.solbedor.Scenes.VideoRecorder;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.Network.Model.OutputValueModel;
import com.solbedor.Network.Model.ResponseModel;
import com.solbedor.R;
import com.solbedor.Utils.Base.FormSender;
import com.solbedor.Utils.FileSaver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoRecorderPresenter extends FormSender
        implements RecorderActions, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    private RecorderView view;
    private FileSaver storage;
    /**
     * Supplies minLength and maxLength in seconds, the prefilled value, and the id, type and label
     * for the upload output.
     */
    private ModuleModel module;

    /**
     * The elapsed pair re-posts every second while recording; the hide pair fires once after
     * minLengthMs to clear tooShort.
     */
    private Handler elapsedHandler;
    private Handler hideHandler;
    private Runnable elapsedRunnable;
    private Runnable hideRunnable;

    private String videoPath;

    private MediaRecorder recorder;
    /**
     * Limits in milliseconds, where zero means no limit.
     */
    private int minLengthMs;
    private int maxLengthMs;
    /**
     * Wall-clock start in ms, set at the top of beginRecording and read by updateElapsed.
     */
    private long startTime;
    /**
     * Set at start only when a minimum exists, and cleared once minLengthMs has passed;
     * stopRecording deletes the clip while it is still set.
     */
    private boolean tooShort;
    /**
     * Guards taps, toggling and stopping; it is set just before the view starts the recorder and
     * cleared on every stop or release path.
     */
    private boolean recording = false;

    public VideoRecorderPresenter(RecorderView view, ModuleModel module, FileSaver fileSaver) {
        super(view);
        this.view = view;
        this.module = module;
        this.storage = fileSaver;
    }

    /**
     * Tests the seconds value but formats the cached millisecond value; for example, maxLength 90
     * with maxLengthMs 90000 gives "1m30s".
     */
    private String getMaxLengthText() {
        if (module.maxLength > 0) {
            return formatDuration(false, maxLengthMs);
        }
        return null;
    }

    private String getMinLengthText() {
        if (module.minLength > 0) {
            return formatDuration(false, minLengthMs);
        }
        return null;
    }

    private String getOutputPath() {
        return storage.getVideoFilePath();
    }

    /**
     * For example, minLength 5 becomes 5000 ms and the label "5s"; a limit of zero sends null for
     * that label.
     */
    private void updateLengthLabels() {
        ModuleModel module = this.module;
        minLengthMs = module.minLength * 1000;
        maxLengthMs = module.maxLength * 1000;

        String minLengthText = null;
        String maxLengthText = null;
        if (minLengthMs != 0) {
            minLengthText = formatDuration(false, minLengthMs);
        }
        if (maxLengthMs != 0) {
            maxLengthText = formatDuration(false, maxLengthMs);
        }
        view.setLengthLabels(minLengthText, maxLengthText);
    }

    /**
     * A new Handler is created on each start and the runnable field is replaced, so only the
     * latest run can be cancelled.
     */
    private void startHideTimer() {
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                tooShort = false;
                view.setTextColor(R.color.textPrimaryDarkBackground);
            }
        };
        hideHandler = new Handler();
        hideHandler.postDelayed(hideRunnable, minLengthMs);
    }

    private void cancelHideTimer() {
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
        }
    }

    private void cancelElapsedTimer() {
        if (elapsedHandler != null) {
            elapsedHandler.removeCallbacks(elapsedRunnable);
        }
    }

    /**
     * The label turns red and tooShort is set only when a minimum exists; the first tick is posted
     * at once, not after a second.
     */
    private void startElapsedTimer() {
        elapsedHandler = new Handler();
        if (minLengthMs > 0) {
            tooShort = true;
            view.setTextColor(R.color.materialRed);
            startHideTimer();
        }
        elapsedRunnable = new Runnable() {
            @Override
            public void run() {
                updateElapsed();
            }
        };
        elapsedHandler.post(elapsedRunnable);
    }

    private void updateElapsed() {
        // For example, 65000 ms after the start shows "00:01:05"; the runnable re-posts itself
        // every 1000 ms until cancelElapsedTimer removes it.
        long diff = System.currentTimeMillis() - startTime;
        String elapsed = formatDuration(true, diff);
        view.showElapsedTime(elapsed);
        elapsedHandler.postDelayed(elapsedRunnable, 1000);
    }

    private void uploadFromPath(String filePath) {
        sendForm(buildOutputs(filePath));
    }

    /**
     * A null path yields an empty list, so sendForm gets no outputs; otherwise one output carries
     * the file with the module's id, type and label and the video/mp4 type.
     */
    private List<OutputValueModel> buildOutputs(String filePath) {
        List<OutputValueModel> outputs;
        ArrayList<File> fileValues;
        ModuleModel module = this.module;
        outputs = new ArrayList<>(1);
        if (filePath != null) {
            final File file = new File(filePath);
            fileValues = new ArrayList<>(1);
            fileValues.add(file);
            outputs.add(new OutputValueModel(module.id, module.type, module.label, fileValues, "video/mp4"));
        }
        return outputs;
    }

    //
    //RecorderActions
    //

    @Override
    public void onRecordTapped() {
        // Starting is refused with a toast while a recording is in progress.
        if (!isRecording()) {
            view.onRecordStart();
        } else {
            view.showToast(R.string.video_recorder_operation_not_available);
        }
    }

    @Override
    public void onSwapCameraTapped() {
        if (!isRecording()) {
            view.swapCamera();
        } else {
            view.showWarning(R.string.recorder_action_not_allowed);
        }
    }

    @Override
    public String getVideoPath() {
        // When the stored file is missing the view is told and "" is returned; createThumbnail
        // passes that value straight to ThumbnailUtils.
        String filename = storage.getVideoPath();
        File videoFile = new File(filename);
        if (!videoFile.exists()) {
            // Passing zero formats as "00:00:00".
            view.showMessageWithOptions(R.string.video_removed_success, formatDuration(true, 0),
                    false, false);
            return "";
        } else {
            return videoFile.getPath();
        }
    }

    @Override
    public void onDoneTapped() {
        if (!isRecording()) {
            view.resetRecordingState();
        } else {
            view.showWarning(R.string.recorder_action_not_allowed);
        }
    }

    //
    //FormSender
    //

    @Override
    protected FormSendCallback createCallback() {
        return new UploadResponseHandler();
    }

    protected class UploadResponseHandler extends FormSendCallback {
        protected UploadResponseHandler() {}

        @Override
        public void onSuccess(ResponseModel response) {
            // Base handling runs first; then storage.deleteFirstMatch runs and the cached
            // rec_thumb.jpg is deleted.
            super.onSuccess(response);
            storage.deleteFirstMatch();
            deleteThumbnail();
        }
    }

    /**
     * The order follows MediaRecorder's state rules. The view sets sources and format first, then
     * come the output file, max duration, listeners and orientation hint, then prepare. Only after
     * that may the view call start. Each failure path logs to Crashlytics and resets the UI.
     */
    public void beginRecording() {

        // Taken before the recorder is built, so the elapsed label counts set-up time as well.
        setStartTime(System.currentTimeMillis());

        view.showRecordingUi();

        recorder = new MediaRecorder();
        try {
            view.configureRecorder(recorder);
            recorder.setOutputFile(getOutputPath());
            // A false check from the view ends the attempt before any duration or prepare call.
            if (!view.isRecorderConfigured(recorder)) {
                view.resetUi();
                return;
            }
        } catch (final RuntimeException e) {
            Crashlytics.logException(e);
            recorder.release();
            recorder = null;
            e.printStackTrace();
            view.resetUi();
            return;
        }
        // With maxLengthMs 0 the limit is off; otherwise reaching it fires onInfo with
        // MAX_DURATION_REACHED.
        recorder.setMaxDuration(maxLengthMs);
        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);
        int rotation = view.getDisplayRotation();
        recorder.setOrientationHint(rotation);
        try {
            recorder.prepare();
        } catch (final IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            view.resetUi();
            return;
        }

        try {
            view.setControlsEnabled(false);
            // Set before the view starts the recorder, so stop and toggle see an active session;
            // the catch clears it again if starting throws.
            recording = true;
            String minText = getMinLengthText();
            String maxText = getMaxLengthText();
            view.startRecording(recorder, minText, maxText);
            startElapsedTimer();
        } catch (final Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            recording = false;
            view.resetUi();
        }
    }

    @Override
    public void setVideoPath(String videoPath) {
        // The limits are recomputed first; this is the only path that sets minLengthMs and
        // maxLengthMs.
        updateLengthLabels();
        this.videoPath = videoPath;
    }

    @Override
    public void releaseRecorder() {
        // Teardown clears the flag and both timers, releases the recorder without calling stop,
        // and then deletes the temporary video.
        recording = false;
        cancelHideTimer();
        cancelElapsedTimer();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        cleanUpTempFiles();
    }

    @Override
    public void createThumbnail() {
        String path = getVideoPath();
        // ThumbnailUtils may return null for an unreadable or empty path; then nothing is cached
        // and the view receives a null file.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        File locationFile = null;
        if (thumbnail != null) {
            try {
                locationFile = storage.saveToCache("rec_thumb.jpg", thumbnail);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        view.showThumbnail(locationFile);
    }

    @Override
    public boolean deleteThumbnail() {
        // Returns true when no thumbnail exists, the delete result when one does, and false if
        // anything throws.
        try {
            File file = new File(view.getOutputDirectory(), "rec_thumb.jpg");
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * recorded video longer, then max length
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Other info codes are ignored. The stop is posted through the view, not run inside the
        // recorder callback. If posting or the toast throws, the session is marked stopped and an
        // error is shown.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            try {
                view.postAction(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                    }
                });
                view.showToast(R.string.recording_finished_too_long);
            } catch (final RuntimeException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                view.showRecordingError();
                view.showErrorRes(R.string.recording_failure);
                recording = false;
            }
        }
    }

    /**
     * Enabled Done button, if we have valid videoPath
     */
    @Override
    public void updateDoneButton() {
        String videoPath = this.videoPath;
        // A null or empty path, or a recording in progress, keeps Done disabled.
        boolean enableDoneBtn = (!isRecording() && videoPath != null && !videoPath.equals(""));
        view.setDoneEnabled(enableDoneBtn);
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    /**
     * If recording in progress, then stop recorder and release it
     */
    @Override
    public void stopRecording() {

        // A call made after a stop has finished does nothing, because recording is cleared in the
        // finally block; this matters when onInfo and a user tap both post a stop.
        if (recording) {
            cancelElapsedTimer();
            cancelHideTimer();

            try {
                view.showStoppingIndicator();
                // stop() throws a RuntimeException when no valid data was captured; the catch then
                // deletes the partial file and reports a failed result.
                recorder.stop();
                recorder.reset();
                // While tooShort is still set the minimum has not elapsed, so the file is deleted
                // and a failed result is shown.
                if (!tooShort) {
                    createThumbnail();
                    view.showRecordingResult(true, storage.getVideoPath());
                } else {
                    cleanUpTempFiles();
                    view.showRecordingResult(false, "");
                }
            } catch (final RuntimeException e) {
                cleanUpTempFiles();
                Crashlytics.logException(e);
                e.printStackTrace();
                view.showRecordingResult(false, "");
            } finally {
                // The release and hiding of the recording UI happen on every path, failures
                // included; the too-short toast comes last.
                recording = false;
                if (recorder != null) {
                    recorder.release();
                }
                recorder = null;
                view.hideRecordingUi();
                if (tooShort) {
                    view.showToast(R.string.recording_finished_too_short);
                }
            }
        }
    }

    @Override
    public void cleanUpTempFiles() {
        storage.deleteVideo();
    }

    @Override
    public void toggleRecording() {
        // A stop is posted through the view; a start waits until the view runs it through
        // runOnRecordingReady.
        if (isRecording()) {
            view.postAction(new Runnable() {
                @Override
                public void run() {
                    stopRecording();
                }
            });
        } else {
            view.runOnRecordingReady(new Runnable() {
                @Override
                public void run() {
                    beginRecording();
                }
            });
        }
    }

    /**
     * check, if video already exists
     * @param isFromStorageBtn when true, nothing is shown in the view
     * @return true if video already exists in the file system
     */
    @Override
    public boolean checkVideoAvailable(boolean isFromStorageBtn) {
        boolean videoExists = storage.videoExists();
        if (videoExists) {
            if (!isFromStorageBtn) {
                createThumbnail();
                String filename = storage.getVideoPath();
                view.showVideoPath(filename);
            }
        } else {
            // With no stored video, the module's prefilled value is shown instead, if there is
            // one.
            String value = module.value;
            if (!isFromStorageBtn && value != null) {
                view.setValueText(value);
            }
        }
        return videoExists;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Only the unknown error code is logged; other codes and the extra value are dropped.
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            Log.d("MEDIA_RECORDER", "onError: " + what);
        }
    }

    /**
     * Splits milliseconds into hours, a minute remainder and a second remainder, and hours do not
     * wrap. The video format pads each part, so 3725000 gives "01:02:05". The label format drops
     * zero parts, so 90000 gives "1m30s", 3600000 gives "1h" and 0 gives an empty string.
     */
    private String formatDuration(boolean formatForVideo, long duration) {
        int hrs = (int) TimeUnit.MILLISECONDS.toHours(duration);
        int min = (int) (TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1));
        int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));

        if (formatForVideo) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hrs, min, sec);
        } else {
            String result = "";
            result = hrs != 0 ? result + Integer.toString(hrs) + "h" : result;
            result = min != 0 ? result + Integer.toString(min) + "m" : result;
            result = sec != 0 ? result + Integer.toString(sec) + "s" : result;
            return result;
        }
    }

    private void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    private void handleRecordedVideo(long duration, Uri data) {
        int maxLengthMs = this.maxLengthMs;
        // The maximum applies only when one exists; for example, a max of 60000 and a duration of
        // 61000 show the too-long message with "1m".
        if (duration > maxLengthMs && maxLengthMs != 0) {
            view.showMessage(R.string.video_recording_too_long, formatDuration(false, maxLengthMs));
        } else {
            view.showRecordedVideo(data);
        }
    }

    @Override
    public void saveThumbnail(long ms) {
        Bitmap thumbnail = view.getFrameThumbnail(ms);
        File locationFile = null;
        if (thumbnail != null) {
            try {
                locationFile = storage.saveToCache("rec_thumb.jpg", thumbnail);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        view.showThumbnail(locationFile);
    }

    @Override
    public void onGalleryResult(boolean b, String pickedPath) {
        // An existing recorded video takes priority over the picked file; b false with no
        // recording means there is no video to send.
        boolean fileExists = checkVideoAvailable(true);
        if (fileExists) {
            uploadRecordedVideo();
            return;
        }
        if (b) {
            uploadFromPath(pickedPath);
        } else {
            view.showNoVideoError();
        }
    }

    private void uploadRecordedVideo() {
        String filePath = storage.getVideoPath();
        Log.d("FILEPATH", "invokeVideoUpload: " + filePath);
        sendForm(buildOutputs(filePath));
    }

    @Override
    public void onRecordingFinished(long duration, Uri data) {
        // Checks run in order: zero duration, then below a non-zero minimum, then the maximum in
        // handleRecordedVideo. For example, a min of 5000 and a duration of 3000 show the
        // too-short message with "5s".
        if (duration == 0) {
            view.showToast(R.string.video_recording_length_error);
        } else if (duration < minLengthMs && minLengthMs != 0) {
            view.showMessage(R.string.video_recording_too_short, formatDuration(false, minLengthMs));
        } else {
            handleRecordedVideo(duration, data);
        }
    }
}
