/*
 * Turns a stream of per-frame detections into a stable document outline and a timed hold. The
 * first outline starts a timer that reports progress every 100 ms. Later outlines whose centroid
 * stays within 20 px feed an averager, and the smoothed quad is reported when all its corners lie
 * within 20 px of the current outline. A jump in position or a drifting average cancels the timer
 * and restarts tracking from the new outline. Two missing detections in a row reset everything.
 * Callbacks from the timer run on the Timer's own thread.
 */
package com.solbedor.Scenes.DocumentDetector.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * Tracks a detected document across frames and reports progress while it stays in place.
 */

    public class DocumentTracker {
    /**
     * Centroid distance in pixels below which two outlines count as the same document.
     */
    private static final double SIMILARITY_DISTANCE = 20;
    /**
     * Largest allowed absolute distance in pixels from each averaged corner to the current quad's
     * outline.
     */
    private static final double QUALITY_THRESHOLD = 20;
    private final ContourAverager averager;
    private MatOfPoint2f lastQuad;
    /**
     * Counts consecutive frames without an outline and is cleared on any detection.
     */
    private int misses;
    private Timer timer;
    private TrackerListener listener;

    public DocumentTracker(TrackerListener listener) {
        this.listener = listener;
        averager = new ContourAverager();
    }

    private boolean allPointsNear(MatOfPoint2f contoure, MatOfPoint2f points) {

        Point[] aqArray = points.toArray();
        for (int i = 0; i < aqArray.length; i++) {
            // With measureDist true, pointPolygonTest returns a signed distance to the nearest
            // edge, so the absolute value treats points inside and outside alike.
            if (Math.abs(Imgproc.pointPolygonTest(contoure, aqArray[i], true)) > QUALITY_THRESHOLD)
                return false;
        }

        return true;
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // This fires even when no timer was running, so reset always notifies onCancelled before
        // anything else.
        listener.onCancelled();
    }

    public void update(MatOfPoint2f docOutline) {
            if (docOutline == null) {
                ++misses;
                // One missing frame is tolerated; on the second in a row (null, null), tracking
                // resets and onStopped follows onCancelled.
                if (misses > 1) {
                    reset();
                    listener.onStopped();
                }
            } else if (lastQuad == null) {
                misses = 0;
                lastQuad = docOutline;
                averager.addSample(docOutline);
                startTimer();
            } else if (isSimilar(lastQuad, docOutline)) {
                averager.addSample(docOutline);
                MatOfPoint2f averagedQuad = averager.getAveragedContour();
                // With no average yet nothing is reported, but the detection still clears misses.
                if (averagedQuad == null) {
                    misses = 0;
                    return;
                }
                // If any averaged corner lies over 20 px from lastQuad's outline, the samples are
                // dropped and tracking restarts from this outline with a fresh timer.
                if (allPointsNear(lastQuad, averagedQuad)) {
                    lastQuad = averagedQuad;
                    listener.onQuadFound(lastQuad);
                } else {
                    stopTimer();

                    lastQuad = docOutline;
                    averager.clearSamples();
                    startTimer();

                    listener.onQuadFound(docOutline);
                }
                misses = 0;
            } else {
                //cancel existing timer and start over with the new quad
                stopTimer();

                lastQuad = docOutline;
                averager.clearSamples();
                startTimer();

                listener.onQuadFound(docOutline);
                misses = 0;
            }
    }

    private void startTimer() {
        timer = new Timer();
        // The first tick comes after 100 ms, then one every 100 ms.
        timer.scheduleAtFixedRate(new ProgressTask(listener), 100, 100);
    }

    public void reset() {
        stopTimer();
        lastQuad = null;
        averager.clearSamples();
        misses = 0;
    }

    private boolean isSimilar(MatOfPoint2f a, MatOfPoint2f b) {
        // Only centroids are compared, so a quad that changes shape around the same centre still
        // counts as similar.
        return QuadGeometry.distance(QuadGeometry.centroid(a.toArray()), QuadGeometry.centroid(b.toArray())) < SIMILARITY_DISTANCE;
    }

    private static class ProgressTask extends TimerTask {
        int elapsedTicks = 0;
        TrackerListener progressable;

        ProgressTask(TrackerListener progressable) {
            this.progressable = progressable;
        }

        private int progressPercent() {
            // This works out to elapsedTicks * 10, so ticks 0 to 9 report 0 to 90 percent.
            return (Double.valueOf((elapsedTicks * 100d / 1000d) * 100)).intValue();
        }

        private boolean isFinished() {
            // After ten ticks, elapsedTicks stops increasing, so every later run calls onLost
            // until the timer is cancelled.
            return elapsedTicks == 10;
        }

        @Override
        public void run() {
            if (isFinished()) {
                progressable.onLost();
            } else {
                progressable.onProgress(progressPercent());
                ++elapsedTicks;
            }
        }
    }

    /**A listener to update document detection progress*/


        public interface TrackerListener {
            void onQuadFound(MatOfPoint2f quad);

            void onProgress(int percent);

            //called once the progress timer has finished
            void onLost();

            void onCancelled();

            //called after the document has been missing for more than one frame
            void onStopped();
        }
    }
