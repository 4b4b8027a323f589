package com.solbedor.Utils.Design;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solbedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view that draws either a scrolling row of amplitude bars or a waveform line from a byte
 * array, chosen by barMode, which starts in bar mode.
 */
public class VisualizerView extends View {

    private byte[] waveform;
    private float[] lineVertices;
    private boolean barMode = true;

    private Rect bounds = new Rect();
    private Paint linePaint = new Paint();

    private int viewWidth;
    private int viewHeight;
    private List<Float> amplitudes;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(ContextCompat.getColor(context,R.color.colorPrimary));
        linePaint.setStrokeWidth(5f);
    }

    /**
     * Bars sit 5 pixels apart starting at x = 5, centred vertically, with height equal to the
     * amplitude divided by 75, e.g. 7500 gives a 100 pixel bar.
     */
    private void drawBars(Canvas canvas) {
        float lineWidth = 5f;
        float currentX = 0;
        int centerY = viewHeight / 2;
        for (float i : amplitudes) {
            float lineHeight = i / 75;
            currentX += lineWidth;
            canvas.drawLine(currentX, centerY + (lineHeight / 2), currentX, centerY - (lineHeight / 2), linePaint);
        }
    }

    private void drawWaveform(Canvas canvas) {
        if (waveform == null) {
            return;
        }

        // The vertex buffer is only grown, so repeated calls with equal or shorter arrays reuse
        // it.
        if ((lineVertices == null) || (lineVertices.length < (waveform.length * 4))) {
            lineVertices = new float[waveform.length * 4];
        }

        bounds.set(0, 0, getWidth(), getHeight());

        for (int i = 0; i < waveform.length - 1; i++) {
            lineVertices[i * 4] = (bounds.width() * i) / (waveform.length - 1);
            // Adding 128 and casting back to byte shifts each sample by half the byte range:
            // stored byte -128 lands at the centre line, 0 becomes -128 and reaches the top edge;
            // all arithmetic is integer.
            lineVertices[i * 4 + 1] = (bounds.height() / 2) + ((byte) (waveform[i] + 128)) * (bounds.height() / 2) / 128;
            lineVertices[i * 4 + 2] = (bounds.width() * (i + 1)) / (waveform.length - 1);
            lineVertices[i * 4 + 3] = (bounds.height() / 2) + ((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2) / 128;
        }
        canvas.drawLines(lineVertices, linePaint);
    }

    public void clear() {
        amplitudes.clear();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (barMode) {
            drawBars(canvas);
        }
        else {
            drawWaveform(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        // The list is recreated on every size change, so earlier amplitudes are dropped.
        amplitudes = new ArrayList<>(viewWidth / 5);
    }

    public void addAmplitude(float amplitude) {
        amplitudes.add(amplitude);
        // Keeps the bars inside the width: with a width of 500, reaching 100 entries drops the
        // oldest, leaving at most 99.
        if (amplitudes.size() * 5 >= viewWidth) {
            amplitudes.remove(0);
        }
    }

    public void setBarMode(boolean enabled) {
        barMode = enabled;
    }

    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }
}
