/*
 * Draws a translucent dimming overlay with a clear, outlined window over the document quad found
 * in camera preview frames. Contours arrive through submitFrame, go to DocumentTracker, and come
 * back through the TrackerListener callbacks, which, while the view is FINDING, map them from
 * frame to view coordinates with RotationMapper and store them as detectedPoints under lock. A
 * RenderThread, about every 27 ms, moves smoothedPoints toward detectedPoints and draws the
 * overlay onto a Surface wrapping this view's SurfaceTexture. initialize must run before the
 * texture becomes available, since it sets the paints, tracker, listener and texture listener.
 */
package com.solbedor.Scenes.DocumentDetector.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.solbedor.R;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class ContourDrawingView extends TextureView implements TextureView.SurfaceTextureListener, DocumentTracker.TrackerListener {

    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;
    private Path contourPath;

    private int sensorOrientation = 90;
    /**
     * Built on the first contour from frameSize and the view's size at that moment, then reused
     * for every later contour.
     */
    private RotationMapper transform;

    /**
     * Parameters for drawing the contourPath
     */
    private int backgroundColor;
    /**
     * strokePaint outlines the quad; clearPaint's CLEAR mode erases the quad's interior from the
     * dimmed overlay so the preview shows through.
     */
    private Paint strokePaint;
    private Paint clearPaint;

    /**
     * These points correspond to the current detection (if found) and the motion interpolation.
     * As we get new detections, the interpolation process will animate towards the new points
     */
    private Point[] detectedPoints;
    /**
     * Trails detectedPoints on the render thread; it stays null until the first frame after a
     * detection, when it snaps straight to the detected corners.
     */
    private Point[] smoothedPoints;

    /**
     * Reference to the DocumentTracker
     */
    private DocumentTracker viewHandler;

    /**
     * Redraws the contour overlay
     */
    private RenderThread renderThread;
    private Surface surface;

    /**
     * These are the contours we will return to the caller
     */
    private MatOfPoint2f currentContour;
    /**
     * Held in frame coordinates, unlike detectedPoints, because it is the raw contour passed in
     * rather than the mapped one.
     */
    private MatOfPoint2f stableContour;

    /**
     * Coordinate between the processing and drawing threads
     */
    private final Object lock = new Object();

    /**
     * Dimensions for the Preview frame
     */
    private io.fotoapparat.parameter.Resolution frameSize;
    /**
     * Calculated threshold for animation speed at different resolutions
     */
    private double moveThreshold;

    /**
     * Reference back to DetectionController
     */
    private DetectionController.DetectionListener listener;

    enum ViewState {
        INIT, READY, PAUSED, FINDING, STOPPED
    }

    private ViewState state = ViewState.INIT;

    private void initPaints() {
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        backgroundColor = ContextCompat.getColor(getContext(), R.color.blackWith40Alpha);

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAlpha(150);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private void setContour(MatOfPoint2f boundingBox) {

        synchronized (lock) {
            // A null contour or a stopped view clears every drawing field, so the next frame the
            // render thread draws shows no contour.
            if (boundingBox == null || state == ViewState.STOPPED) {
                detectedPoints = null;
                smoothedPoints = null;
                contourPath = null;
                currentContour = null;
            } else {

                if (transform == null) {
                    transform = new RotationMapper(sensorOrientation);
                }
                // Corners are re-ordered after rotation so index i names the same corner from one
                // detection to the next, which interpolatePoints relies on.
                detectedPoints = QuadGeometry.orderCorners(transform.mapContour(boundingBox));
                currentContour = boundingBox;
            }
        }
    }

    /**
     * Creates the contour to present to the user
     */
    private void setCurrentContourPoints(Point[] points) {
        // Rebuilt each frame from smoothedPoints; the final lineTo back to the first corner closes
        // the window.
        contourPath = new Path();
        contourPath.moveTo((float) points[0].x, (float) points[0].y);
        contourPath.lineTo((float) points[1].x, (float) points[1].y);
        contourPath.lineTo((float) points[2].x, (float) points[2].y);
        contourPath.lineTo((float) points[3].x, (float) points[3].y);
        contourPath.lineTo((float) points[0].x, (float) points[0].y);
    }

    public Point getContourCenter() {

        synchronized (lock) {
            if (detectedPoints == null) return null;

            // Computes the centre of the axis-aligned box around the corners, in view coordinates,
            // with x holding the largest x seen. Corners (10,20), (110,20), (110,220), (10,220)
            // give (60,120).
            double x = -1;
            double minX = -1, maxY = -1, minY = -1;
            for (Point corner : detectedPoints) {
                if (minX == -1) {
                    minX = corner.x;
                    x = minX;
                    maxY = minY = corner.y;
                } else {
                    if (corner.x < minX) {
                        minX = corner.x;
                    } else if (corner.x > x) {
                        x = corner.x;
                    }
                    if (corner.y < minY) {
                        minY = corner.y;
                    } else if (corner.y > maxY) {
                        maxY = corner.y;
                    }
                }
            }
            return new Point((x + minX) / 2, (maxY + minY) / 2);
        }
    }

    public MatOfPoint2f getCurrentContour() {
        return this.currentContour;
    }

    public io.fotoapparat.parameter.Resolution getFrameSize() {
        return frameSize;
    }

    public MatOfPoint2f getStableContour() {
        return stableContour;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // The surface has to be set before startRenderThread, which returns early without one.
        replaceSurface(new Surface(surface));
        resizeOverlay(width, height);

        // A thread is started here only if none has been created yet.
        if (renderThread == null) {
            startRenderThread();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // Stops and joins the render thread so it cannot draw on the surface being torn down;
        // returning true lets the TextureView release the SurfaceTexture.
        if (state != ViewState.STOPPED) {
            renderThread.setState(ViewState.STOPPED);
            renderThread.setRunning(false);
            boolean joined = false;
            while (!joined) {
                try {
                    renderThread.join();
                    joined = true;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.getStackTraceString(e);
                }
            }
        }

        return true;
    }

    private void replaceSurface(Surface newSurface) {
        // The old surface is released only after the swap, so a frame in progress finishes on it
        // before it goes.
        Surface oldSurface = this.surface;
        RenderThread thread = renderThread;
        if (thread != null) {
            // Swapping under timingLock keeps a frame from locking one surface and posting to another.
            synchronized (thread.timingLock) {
                this.surface = newSurface;
            }
        } else {
            this.surface = newSurface;
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        resizeOverlay(width, height);
        // The overlay is resized before the surface is replaced, so the first frame on the new
        // surface already uses a bitmap of the new size.
        replaceSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Assigns a value to this view.
     */
    public void set(Object object) {

        // Any value other than null or a MatOfPoint2f is ignored.
        if (object == null) {
            setContour(null);
        } else if (object instanceof MatOfPoint2f) {
            setContour((MatOfPoint2f) object);
        }
    }

    public void setSize(io.fotoapparat.parameter.Resolution size) {
        frameSize = size;
        double smallestDimension = Math.min(size.width, size.height);
        // Corners may move 2% of the frame's shorter side per 30 ms of elapsed time: a 1280x720
        // frame gives 14.4 pixels.
        moveThreshold = smallestDimension * 0.02;
    }

    @Override
    public void onStopped() {
        setContour(null);
    }

    /**
     * Tells the listener that the contour was lost while searching.
     */
    @Override
    public void onCancelled() {
        // Every tracker callback here acts only while the view is FINDING, so events before the
        // render thread starts or after a stop are dropped.
        if (state == ViewState.FINDING) {
            listener.onContourLost();
        }
    }

    /**
     * Signals from the DocumentTracker class
     */
    @Override
    public void onQuadFound(MatOfPoint2f contour) {
        if (state == ViewState.FINDING) {
            // Assigned here as well as in setContour, which also maps the contour into view
            // coordinates for drawing.
            currentContour = contour;
            setContour(contour);
        }
    }

    /**
     * Reports progress together with the current contour center.
     */
    @Override
    public void onProgress(int framesToCooksts) {
        if (state == ViewState.FINDING) {
            // The centre comes from detectedPoints, so it is in view coordinates, or null when no
            // quad is held.
            listener.onCenterReported(framesToCooksts, getContourCenter());
        }
    }

    /**
     * Keeps the current contour as the stable one and notifies the listener
     */
    @Override
    public void onLost() {

        if (state == ViewState.FINDING) {
            // Nothing is accepted if the contour was cleared before the tracker reported.
            if (currentContour != null) {
                stableContour = currentContour;
                listener.onContourAccepted();
            }
        }
    }

    /**
     * Recreates the overlay bitmap when the view size changes
     */
    private void resizeOverlay(int width, int height) {

        // A new bitmap is allocated only when none exists or the size changed; the stroke width is
        // 1% of the view width, 10.8 pixels on a 1080-wide view.
        if (overlayBitmap == null || width != overlayBitmap.getWidth() || height != overlayBitmap.getHeight()) {

            try {

                overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                overlayCanvas = new Canvas(overlayBitmap);

                strokePaint.setStrokeWidth(width * 0.01f);

            } catch (OutOfMemoryError | IllegalArgumentException e) {
                // On failure the previous bitmap and canvas, if any, stay in use.
                listener.onError(e);
            }

        }

    }

    /**
     * Draw the contour to the screen
     */
    protected void drawOverlay(Canvas mainCanvas) {

        try {
            // Both the surface canvas and the overlay are wiped first, so a frame without points
            // leaves nothing of the previous contour on screen.
            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            overlayBitmap.eraseColor(Color.TRANSPARENT);

            synchronized (lock) {
                if (detectedPoints != null && smoothedPoints != null) {

                    setCurrentContourPoints(smoothedPoints);
                    // Dims the whole overlay, punches the quad out with clearPaint, then outlines
                    // it; setAlpha(1) reveals the view that startRenderThread made fully
                    // transparent.
                    overlayCanvas.drawColor(backgroundColor);
                    overlayCanvas.drawPath(contourPath, clearPaint);
                    overlayCanvas.drawPath(contourPath, strokePaint);
                    setAlpha(1.0f);
                }
            }

            mainCanvas.drawBitmap(overlayBitmap, 0, 0, null);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Maps contour coordinates from the preview frame to this view, applying the rotation
     */
    class RotationMapper {
        private final double sinAngle;
        private final double cosAngle;
        private final double offsetX;
        private final double offsetY;
        private final double scaleX;
        private double scaleY;

        RotationMapper(int angle) {

            double theta = Math.toRadians(angle);
            sinAngle = Math.sin(theta);
            cosAngle = Math.cos(theta);

            int sourceWidth = frameSize.width;
            int sourceHeight = frameSize.height;

            int destWidth;
            int destHeight;

            // For 90 and 270 the view's height and width act as the rotated destination's width
            // and height, and the offsets shift rotated points back into positive view
            // coordinates.
            switch (angle) {
                case 0:
                    destWidth = getWidth();
                    destHeight = getHeight();
                    offsetX = offsetY = 0;
                    break;
                case 90:
                    destWidth = getHeight();
                    destHeight = getWidth();
                    offsetX = destHeight;
                    offsetY = 0;
                    break;
                case 180:
                    destWidth = getWidth();
                    destHeight = getHeight();
                    offsetX = destWidth;
                    offsetY = 0;
                    break;
                case 270:
                    destWidth = getHeight();
                    destHeight = getWidth();
                    offsetX = destHeight;
                    offsetY = destWidth;
                    break;
                default:
                    destWidth = getWidth();
                    destHeight = getHeight();
                    offsetX = offsetY = 0;
            }
            // Scales frame pixels to destination pixels before any rotation.
            scaleX = destWidth / (double) sourceWidth;
            scaleY = destHeight / (double) sourceHeight;
        }

        Point[] mapContour(MatOfPoint2f points) {
            Point[] contour = points.toArray();
            Point[] mappedPoints = new Point[contour.length];

            // Each point is scaled, then rotated by the angle and offset; rotation is skipped when
            // sensorOrientation is 0. At 90 degrees with a 1280x720 frame and a 1080x1920 view,
            // both scales are 1.5 and offsetX is 1080, so frame point (100,200) becomes (150,300)
            // and then (780,150).
            for (int i = 0; i < contour.length; i++) {
                double x = contour[i].x * scaleX;
                double y = contour[i].y * scaleY;
                if (sensorOrientation != 0) {
                    double x1 = x * cosAngle - y * sinAngle + offsetX;
                    y = offsetY + (x * sinAngle + y * cosAngle);
                    x = x1;
                }
                mappedPoints[i] = new Point(x, y);
            }
            return mappedPoints;
        }
    }

    public class RenderThread extends Thread {

        private final String tag = RenderThread.class.getSimpleName();
        /**
         * Written under drawLock; run rechecks it under drawLock before drawing, so
         * setRunning(false) waits out any draw in progress.
         */
        private boolean running = false;

        private final Object drawLock = new Object();
        /**
         * Held for a whole pass of run, for replaceSurface's swap and for restartSearch's timing
         * reset.
         */
        private final Object timingLock = new Object();

        private long lastFrameTime;

        /**
         * True after one frame has been drawn with no detection, the frame that wipes the last
         * contour; further empty frames are skipped until a detection returns.
         */
        private boolean noContourFrames;

        private boolean advanceFrame() {

            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - lastFrameTime;

            // restartSearch sets lastFrameTime 100 ms ahead, so no frames are produced until that
            // time passes.
            if (lastFrameTime > currentTime) {
                return false;
            }

            // keep frames at least 27 ms apart
            if (deltaTime < 27) {
                try {
                    Thread.sleep(27 - deltaTime);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.getStackTraceString(e);
                }
                currentTime = System.currentTimeMillis();
                deltaTime = currentTime - lastFrameTime;
            }

            // Elapsed time in units of 30 ms: 30 ms gives 1.0 and 45 ms gives 1.5, scaling how far
            // corners may move this frame.
            double deltaFraction = ((double) deltaTime) / 30.0;
            boolean drawingAllowed = true;

            synchronized (lock) {
                if (detectedPoints != null) {
                    if (smoothedPoints == null) {
                        smoothedPoints = detectedPoints;
                    } else {
                        smoothedPoints = interpolatePoints(smoothedPoints, detectedPoints, deltaFraction);
                    }
                    noContourFrames = false;
                } else if (!noContourFrames) {
                    noContourFrames = true;
                } else {
                    drawingAllowed = false;
                }
            }

            // Recorded on every call, including ones that skip drawing, so the next delta is
            // measured from now.
            lastFrameTime = currentTime;
            return drawingAllowed;
        }

        @Override
        public void run() {

            // Draws only while FINDING and when advanceFrame allows it; a canvas locked here is
            // posted in the finally block even if drawing throws one of the caught exceptions.
            while (running) {
                synchronized (timingLock) {
                    Canvas drawCanvas = null;

                    try {
                        if (state == ViewState.FINDING && advanceFrame()) {

                            drawCanvas = surface.lockCanvas(null);
                            synchronized (drawLock) {
                                if (running) {
                                    drawOverlay(drawCanvas);
                                }
                            }
                        }

                    } catch (Surface.OutOfResourcesException | IllegalArgumentException e) {
                        Log.e(tag, Log.getStackTraceString(e));
                    } finally {
                        if (drawCanvas != null) {
                            try {
                                surface.unlockCanvasAndPost(drawCanvas);
                            } catch (IllegalArgumentException e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                }
            }
        }

        public void setRunning(boolean run) {
            synchronized (drawLock) {
                this.running = run;
            }
        }

        public void setState(ContourDrawingView.ViewState state) {
            // Writes the enclosing view's state, not a field of this thread.
            ContourDrawingView.this.state = state;
        }

        void restartSearch() {

            synchronized (timingLock) {
                // Pushing lastFrameTime 100 ms ahead holds off the first frame, and the switch to
                // FINDING happens under timingLock so no pass is mid-flight.
                this.lastFrameTime = System.currentTimeMillis() + 100;
                setState(ContourDrawingView.ViewState.FINDING);
            }
        }

        /**
         * Moves each corner towards its target by at most threshold pixels, where threshold is
         * moveThreshold scaled by the elapsed frame fraction. Corners closer than that jump to
         * the target.
         */
        private Point[] interpolatePoints(Point[] last, Point[] next, double deltaFraction) {
            // With moveThreshold 14.4 and a 30 ms frame the threshold is 14.4: a corner 10 pixels
            // away jumps, one 50 pixels away moves 14.4 toward its target.
            double threshold = moveThreshold * deltaFraction;
            Point[] interpolatedPoints = new Point[4];

            for (int i = 0; i < 4; i++) {
                if (QuadGeometry.distance(last[i], next[i]) < threshold) {
                    interpolatedPoints[i] = next[i];
                } else {
                    interpolatedPoints[i] = stepPoint(last[i], next[i], threshold);
                }
            }

            return interpolatedPoints;
        }

        private Point stepPoint(Point last, Point next, double step) {
            // Takes the direction from the slope and restores the signs atan loses with signum,
            // giving a step of length step toward next: from (0,0) toward (30,40) with step 10 it
            // returns (6,8). On a vertical line the slope is infinite, atan gives a right angle,
            // and only y moves.
            double theta = Math.atan((next.y - last.y) / (next.x - last.x));
            double deltaX = Math.signum(next.x - last.x) * Math.abs(Math.cos(theta) * step);
            double deltaY = Math.signum(next.y - last.y) * Math.abs(Math.sin(theta) * step);

            return new Point(last.x + deltaX, last.y + deltaY);
        }
    }

    public void clearDetection() {
        // Resets the tracker as well as the drawn contour.
        viewHandler.reset();
        setContour(null);
        this.postInvalidate();
    }

    public void discardContours() {
        // Unlike setContour(null), this clears only the contours handed to callers, not what is
        // drawn.
        stableContour = null;
        currentContour = null;
    }

    public void commitContour() {
        stableContour = currentContour;
    }

    public void startRenderThread() {

        if (this.surface == null) return;

        // Keeps the view fully transparent until drawOverlay first draws a contour and sets alpha
        // back to 1.
        setAlpha(0);

        // A new thread is created on every call; the check below only keeps this one from starting
        // twice.
        renderThread = new RenderThread();

        renderThread.setPriority(3);
        // READY is replaced by FINDING in restartSearch before the thread starts.
        renderThread.setState(ViewState.READY);

        synchronized (renderThread.drawLock) {

            if (!renderThread.running && renderThread.getState() == Thread.State.NEW) {
                renderThread.setRunning(true);
                renderThread.restartSearch();
                try {
                    renderThread.start();
                } catch (IllegalStateException e) {
                    Log.getStackTraceString(e);
                    Crashlytics.logException(e);
                }
            }
        }
    }

    public void stopRenderThread() {
        if (renderThread != null && state != ViewState.STOPPED) {
            // Clearing first resets the tracker and drops the contour; the STOPPED state set next
            // makes setContour discard any contour that still arrives.
            clearDetection();

            renderThread.setState(ViewState.STOPPED);
            renderThread.setRunning(false);
            boolean joined = false;
            while (!joined) {
                try {
                    renderThread.join();
                    joined = true;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.getStackTraceString(e);
                }
            }
        }
    }

    public void initialize(DetectionController.DetectionListener callback) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            setBackgroundColor(0);
        }

        // A new DocumentTracker is created on each call and reports back to this view through
        // TrackerListener.
        viewHandler = new DocumentTracker(this);
        listener = callback;
        initPaints();
        setSurfaceTextureListener(this);
        // Non-opaque so whatever lies beneath shows through the translucent overlay and the quad
        // window.
        setOpaque(false);
    }

    public ContourDrawingView(Context context) {
        super(context);
    }

    public ContourDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContourDrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getView() {
        return this;
    }

    public void submitFrame(Object object, io.fotoapparat.parameter.Resolution frameSize) {

        if (object == null) {
            viewHandler.update(null);
        } else if (object instanceof MatOfPoint2f) {
            // The size is recorded before the tracker sees the contour, since its callbacks lead
            // to RotationMapper reading frameSize.
            setSize(frameSize);
            viewHandler.update((MatOfPoint2f) object);
        }
    }
}
