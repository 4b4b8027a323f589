// Stand-in for chrisbanes' PhotoView (not served): an ImageView zoomed by pinch and double tap and panned by drag.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MIN_SCALE = 1f, MID_SCALE = 1.75f, MAX_SCALE = 3f;
    private Matrix base, zoom, shown;
    private final RectF rect = new RectF();
    private GestureDetector gestures;
    private ScaleGestureDetector scaler;
    private OnMatrixChangedListener matrixListener;
    private OnPhotoTapListener tapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        base = new Matrix();
        zoom = new Matrix();
        shown = new Matrix();
        super.setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF r = getDisplayRect();
                if (tapListener != null && r != null && r.contains(e.getX(), e.getY()))
                    tapListener.onPhotoTap(PhotoView.this, (e.getX() - r.left) / r.width(), (e.getY() - r.top) / r.height());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Unlike PhotoView, which animates a double-tap zoom and keeps a released drag
                // moving as a fling, this stub jumps straight to the new scale and has no fling.
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                zoom.postScale(target / scale, target / scale, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoom.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    /** The zoom over the fitted image: 1 when not zoomed. */
    public float getScale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * This empty body ignores every scale type, so the image stays fitted and centred; PhotoView
     * applies the scale type it is given.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view always draws through its own matrix.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) reset();
        return changed;
    }

    /**
     * PhotoView lets the parent take the swipe when a zoomed image is dragged past its edge; this
     * stub holds the touch whenever the image is zoomed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        // A zoomed image keeps the drag; at base scale a pager around it may take the swipe.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        scaler.onTouchEvent(event);
        if (!scaler.isInProgress()) gestures.onTouchEvent(event);
        return true;
    }

    private void reset() {
        // Called by the super constructor before the fields are set.
        if (base == null) return;
        Drawable d = getDrawable();
        base.reset();
        zoom.reset();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight(), vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        apply();
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) return null;
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        shown.set(base);
        shown.postConcat(zoom);
        shown.mapRect(rect);
        return rect;
    }

    /** Keeps the image over the view (centred where it is smaller), shows it, and tells the listener. */
    private void apply() {
        RectF r = getDisplayRect();
        if (r != null) {
            int vw = getWidth() - getPaddingLeft() - getPaddingRight(), vh = getHeight() - getPaddingTop() - getPaddingBottom();
            zoom.postTranslate(shift(r.left, r.right, vw), shift(r.top, r.bottom, vh));
            r = getDisplayRect();
        }
        setImageMatrix(shown);
        if (r != null && matrixListener != null) matrixListener.onMatrixChanged(r);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
