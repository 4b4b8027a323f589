/*
 * Plays an animated image from a raw resource with the platform Movie decoder, drawn scaled and
 * centred inside the view. Layout attributes choose the resource and the initial pause state, and
 * setGifResource decodes it and requests a new layout. onMeasure fits the movie to the given
 * bounds and stores the scale and scaled size, onLayout turns these into centring offsets, and
 * onDraw picks a frame from elapsed uptime. While running, onDraw keeps posting redraws, gated by
 * a visible flag that the screen and visibility callbacks keep current.
 */
package com.solbedor.Utils.Design;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;


import com.solbedor.R;

public class CustomGifView extends View {

    private Movie movie;
    private int gifResource;
    private volatile boolean paused;
    private boolean visible = true;

    private float offsetX;
    private float offsetY;

    private int frameTime;
    private int scaledWidth;
    private int scaledHeight;
    private long startTime;
    private float scale;


    public CustomGifView(Context context) {
        this(context, null);
    }

    public CustomGifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A software layer makes Movie.draw render onto a software canvas.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, R.style.Widget_GifView);
        // -1 marks an absent resource attribute; no movie is then decoded and onMeasure falls back
        // to the suggested minimum size.
        gifResource = array.getResourceId(0, -1);
        paused = array.getBoolean(1, false);

        array.recycle();
        if (gifResource != -1) {
            setGifResource(gifResource);
        }
    }

    public void setGifResource(int gifResource) {
        this.gifResource = gifResource;
        InputStream stream = getResources().openRawResource(this.gifResource);
        try {
            movie = Movie.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
        // A new layout pass makes onMeasure recompute the scale and size for the new movie.
        requestLayout();
    }

    public int getGifResource() {
        return gifResource;
    }

    public void pause() {
        if (!paused) {
            paused = true;
            invalidate();
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            // Restarting the clock makes playback continue from the first frame rather than
            // jumping ahead by the time spent paused.
            startTime = android.os.SystemClock.uptimeMillis();
            invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // While paused, the last frameTime is drawn and no redraw is scheduled, so the
            // animation freezes on that frame.
            if (!paused) {
                updateFrameTime();
                drawFrame(canvas);
                scheduleRedraw();
            } else {
                drawFrame(canvas);
            }
        }
    }

    private void updateFrameTime() {
        long now = android.os.SystemClock.uptimeMillis();
        // A startTime of 0 means the clock has not started yet; the first drawn frame starts it.
        if (startTime == 0) {
            startTime = now;
        }

        int duration = movie.duration();
        // A zero duration would make the modulo below divide by zero, so a one-second loop is used
        // instead.
        if (duration == 0) {
            duration = 1000;
        }

        // Example: 2500 ms after start with a 1000 ms movie gives frameTime 500.
        frameTime = (int) ((now - startTime) % duration);
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(frameTime);

        canvas.save();
        // The offsets are in view pixels, so they are divided by scale to land in the same place
        // after the canvas is scaled: an offset of 50 at scale 0.5 becomes 100.
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        // Redraws are only chained while visible, so a hidden view stops asking for frames until a
        // visibility callback calls this again.
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int availableWidth = getWidth();
        int availableHeight = getHeight();

        // Centres the scaled movie: a view 400 wide with scaledWidth 300 gives offsetX 50.
        offsetX = (availableWidth - scaledWidth) / 2f;
        offsetY = (availableHeight - scaledHeight) / 2f;

        visible = getVisibility() == View.VISIBLE;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            float scaleH = 1f;
            float scaleW = 1f;

            // Each ratio is movie size over available size; an UNSPECIFIED spec leaves it at 1,
            // and AT_MOST and EXACTLY are both treated as a maximum.
            if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
                int maximumWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                scaleW = (float) movieWidth / (float) maximumWidth;
            }

            if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
                int maximumHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                scaleH = (float) movieHeight / (float) maximumHeight;
            }

            // Dividing by the larger ratio fits both sides: a 200x100 movie in 100x100 gives
            // ratios 2 and 1, scale 0.5 and a size of 100x50. A smaller movie is enlarged the same
            // way.
            scale = 1f / Math.max(scaleW, scaleH);
            scaledWidth = (int) (movieWidth * scale);
            scaledHeight = (int) (movieHeight * scale);
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off stops the redraw chain; turning it on restarts it through
        // scheduleRedraw.
        visible = screenState == SCREEN_STATE_ON;

        scheduleRedraw();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;

        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;

        scheduleRedraw();
    }
}
