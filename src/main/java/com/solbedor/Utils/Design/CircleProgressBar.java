/*
 * Draws a stroked ring arc whose sweep is the share progress / max of a full turn, starting at the
 * top. Each setter stores its value and calls invalidate, so the next onDraw repaints the arc with
 * the new value.
 */
package com.solbedor.Utils.Design;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max (100 unless set).
 */
public class CircleProgressBar extends View {

    /**
     * Its stroke width is set to 6 dp in the constructor, and onDraw reads it back to inset the
     * arc.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is inset on every side because the stroke is centred on the oval's edge,
        // and it would otherwise be clipped by the view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is the 12 o'clock position. The sweep is worked out in float, so with max
        // 100 and progress 25 it is 360 * 25 / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, paint);
    }
}
