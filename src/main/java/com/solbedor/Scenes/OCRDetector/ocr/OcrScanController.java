/*
 * Drives a text-scanning session: start shows the scan animation and launches a
 * TextDetectingThread, onCameraFrame feeds it camera frames, and detector callbacks are moved to
 * the UI thread. Once a pass collects frameThreshold qualifying frames, the collection is recorded
 * and the pass ends; with the defaults two passes are needed before onScanComplete receives the
 * recorded model. The finished flag, shared by the callbacks, onCameraFrame and stop, drops frames
 * and results once a pass has ended. Errors go to onScanFailed, are logged to Crashlytics and tear
 * the scan down, except a recognizer warning without low storage, which only shows a toast.
 */
package com.solbedor.Scenes.OCRDetector.ocr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.solbedor.R;
import com.solbedor.Scenes.OCRDetector.OcrDetectorViewHolder;
import com.solbedor.Scenes.OCRDetector.ScanLineAnimator;
import com.solbedor.Scenes.OCRDetector.ocr.model.OcrDataModel;

import io.fotoapparat.preview.Frame;

public class OcrScanController {

    private TextDetectingThread detector;
    private ScanLineAnimator overlay;
    private int rotation;
    private ScanCallback callback;

    /**
     * True between passes and after errors; while set, camera frames and late detector results are
     * ignored.
     */
    private boolean finished;
    /**
     * Qualifying frames needed to end a pass; also the progress bar maximum.
     */
    private int frameThreshold = 10;
    private int maxRetries = 2;
    /**
     * One-based pass number. With maxRetries 2, pass 1 is recorded and raises it to 2, and pass 2
     * is recorded and completes the scan because 2 >= 2.
     */
    private int retryCount = 1;
    private OcrDataRecorder dataModel;

    @SuppressWarnings("All")
    public OcrScanController(OcrDetectorViewHolder viewHolder, int rotationDegrees, ScanCallback callback) {
        this.rotation = rotationDegrees;
        this.callback = callback;

        // Constructing does not start detection; start must be called to begin each pass.
        viewHolder.getInfoView().setText(Integer.toString(maxRetries));

        // One recorder serves every pass, so all passes land as pages in the same model.
        this.dataModel = new OcrDataRecorder();
    }

    private void showOverlay(OcrDetectorViewHolder viewHolder) {
        // The animator is created lazily and reused until removeOverlay drops it.
        if (overlay == null) {
            overlay = new ScanLineAnimator();
        }

        overlay.startScanAnimation(viewHolder);
    }

    private TextDetectingThread.Listener createListener(Context context, OcrDetectorViewHolder viewHolder) {
        return new TextDetectingThread.Listener() {
            @Override
            public void onFramesReady(FrameCollection frames) {
                ((Activity) context).runOnUiThread(() -> {
                    // Results that arrive after the pass has finished or been stopped are
                    // discarded.
                    if (frames != null && !finished) {
                        if (frames.getFrameCount() >= frameThreshold) {
                            onFrameResult(context, viewHolder, frames);
                        } else {
                            // Below the threshold only the progress moves, for example 7 frames
                            // shows 7 of 10.
                            viewHolder.getProgressBar().setProgress(frames.getFrameCount());
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                ((Activity) context).runOnUiThread(() -> {
                    // The warning branch may end with just a toast; the other two always end the
                    // scan through showErrorMessage.
                    if (e instanceof RecognizerNotOperationalWarning) {
                        showNotOperational(context, viewHolder, e);
                    } else if (e instanceof OutOfMemoryError) {
                        showOutOfMemoryError(context, viewHolder, e);
                    } else {
                        showUnknownError(context, viewHolder, e);
                    }
                });
            }
        };
    }

    private void showUnknownError(Context context, OcrDetectorViewHolder viewHolder, Throwable e) {
        String message;
        // Prefers the cause's message, since a wrapping exception's own message is often just the
        // cause class and text; falls back when the cause has none.
        if (e.getCause() != null && e.getCause().getMessage() != null) {
            message = e.getCause().getMessage();
        } else {
            message = e.getMessage();
        }

        showErrorMessage(viewHolder, context.getString(R.string.snackbar_message_unknown_error_with_param, message), e);
    }

    public void start(Context context, OcrDetectorViewHolder viewHolder) {
        showOverlay(viewHolder);
        startDetector(context, viewHolder);
    }

    private void showOutOfMemoryError(Context context, OcrDetectorViewHolder viewHolder, Throwable e) {
        showErrorMessage(viewHolder, context.getString(R.string.detection_processing_out_of_memory), e);
    }

    private void showNotOperational(Context context, OcrDetectorViewHolder viewHolder, Throwable e) {
        // Registering a null receiver only returns the current sticky storage-low broadcast, so
        // non-null means storage is low right now.
        boolean lowStorage = context.registerReceiver(
                null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) != null;

        if (lowStorage) {
            showErrorMessage(viewHolder, context.getString(R.string.scanner_low_storage_error), e);
        } else {
            // Unlike the other error paths, this leaves the detector and animation running.
            Toast.makeText(context, context.getString(R.string.scanner_recognizer_not_operational_warning), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the animation but keeps the animator for the next pass, unlike removeOverlay.
     */
    private void hideOverlay(OcrDetectorViewHolder viewHolder) {
        if (overlay != null) {
            overlay.stopScanAnimation(viewHolder);
        }
    }

    private void finishScan(OcrDetectorViewHolder viewHolder) {
        stopDetector();
        removeOverlay(viewHolder);
    }

    private void removeOverlay(OcrDetectorViewHolder viewHolder) {
        if (overlay != null) {
            overlay.stopScanAnimation(viewHolder);
            overlay = null;
        }
    }

    /**
     * finished is set only when a detector exists, so calling this twice is harmless.
     */
    private void stopDetector() {
        if (detector != null) {
            finished = true;
            detector.stopDetection();
            detector = null;
        }
    }

    private void logError(Throwable e) {
        Crashlytics.log(Log.ERROR, "Exception occurred: ", Log.getStackTraceString(e));
    }

    /**
     * Passes the error message to the callback, logs the error and ends the scan.
     */
    private void showErrorMessage(OcrDetectorViewHolder viewHolder, String message, Throwable throwable) {
        callback.onScanFailed(message);
        logError(throwable);

        finishScan(viewHolder);
    }

    /**
     * Ends the current pass without recording; the title shows the pass number that the next start
     * will run.
     */
    public void stop(Context context, OcrDetectorViewHolder viewHolder) {
        stopDetector();
        hideOverlay(viewHolder);
        viewHolder.getTitleView().setText(Integer.toString(retryCount));
        viewHolder.getCameraIcon().setEnabled(true);
        viewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.textPrimaryDarkBackground));
        viewHolder.getProgressBar().setVisibility(View.GONE);
        viewHolder.getHintText().setVisibility(View.INVISIBLE);
    }


    /**
     * Method for Getting the DataModel
     */

    public OcrDataModel getDataModel() {
        return dataModel.getModel();
    }

    /**
     * The collection passed in is the detector's own, holding every qualifying frame of this pass.
     */
    private void onFrameResult(Context context, OcrDetectorViewHolder viewHolder, FrameCollection frames) {
        frames.setFrameIndex(retryCount);
        dataModel.recordFrames(frames);
        viewHolder.getProgressBar().setVisibility(View.GONE);

        // The final pass reports the whole model; earlier passes only advance the counter and wait
        // for another start.
        if (retryCount >= maxRetries) {
            callback.onScanComplete(dataModel.getModel());
        } else {
            retryCount++;
            viewHolder.getTitleView().setText(Integer.toString(retryCount));
            viewHolder.getCameraIcon().setEnabled(true);
            // Blocks further frames right away; finishScan below also sets it through
            // stopDetector.
            finished = true;
            viewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.textPrimaryDarkBackground));
        }

        viewHolder.getHintText().setVisibility(View.INVISIBLE);
        // Runs on both branches, so each pass's detector thread is stopped and a later start
        // creates a new one with an empty FrameCollection.
        finishScan(viewHolder);
    }

    private void startDetector(Context context, OcrDetectorViewHolder viewHolder) {
        viewHolder.getProgressBar().setVisibility(View.VISIBLE);
        viewHolder.getProgressBar().setMax(frameThreshold);

        viewHolder.getHintText().setVisibility(View.VISIBLE);

        // Guards against a second thread if start is called while a pass is running; only then is
        // finished cleared.
        if (detector == null) {
            finished = false;
            detector = new TextDetectingThread(context, createListener(context, viewHolder));
            // Must be set before start so the thread's first frame uses the right rotation.
            detector.setRotationDegrees(rotation);
            detector.start();
        }
    }

    public void onCameraFrame(Frame frame) {
        // Frames before start, between passes or after an error never reach a detector.
        if (!finished && detector != null) {
            detector.onFrame(frame);
        }
    }

    public interface ScanCallback {
        void onScanComplete(OcrDataModel model);
        void onScanFailed(String errorMessage);
    }
}
