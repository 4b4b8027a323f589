/*
 * Picasso transformation that redraws a loaded bitmap as a rounded rectangle inset by a margin, on
 * a transparent background of the same size, then recycles the source.
 */
package com.solbedor.Utils.Design;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    // radius is the corner radius, margin is the border around the image
    public RoundedTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The CLAMP shader paints the source at its own coordinates, so the inset shape shows the
        // matching source pixels and the image is not scaled; e.g. a 200x100 source with margin 10
        // fills the rect (10,10,190,90).
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rectF;
        // draw rounded corners
        rectF = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Picasso expects the input to be recycled when a different bitmap is returned, and output
        // is always newly created here.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // Picasso uses this string in its cache key, so both parameters must appear in it or
        // differently rounded results would share an entry.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
