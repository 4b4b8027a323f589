/*
 * Blurs a bitmap for Picasso. It shrinks the image to a quarter of each side, averages each pixel
 * with up to six neighbours on either side (first along rows, then along columns) and builds a new
 * ARGB_8888 bitmap from the result. The source is recycled because a new bitmap is returned. key
 * names the sampling and the radius, so cached results stay separate per setting.
 */
package com.solbedor.Utils.blur;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the image: scales it down and runs a box blur over the pixels.
 */
public class BlurTransformation implements Transformation {

    private static final int SAMPLING = 4;
    private static final int RADIUS = 6;

    public BlurTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // At least 1 pixel per side, so a 3 by 3 source gives a 1 by 1 image rather than an empty
        // one.
        int width = Math.max(1, source.getWidth() / SAMPLING), height = Math.max(1, source.getHeight() / SAMPLING);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // Row pass: the width is the line length, lines start a width apart and neighbours are 1
        // apart. The second call swaps these so it runs down the columns.
        boxBlur(pixels, width, height, 1, width);
        boxBlur(pixels, height, width, width, 1);
        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // createScaledBitmap can return the source itself when the size is unchanged. The scaled
        // copy is recycled only when it is a separate bitmap.
        if (scaled != source) scaled.recycle();
        source.recycle();
        return result;
    }

    /** Averages each pixel with its neighbours along one axis (step apart), line by line. */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            // The line is copied first, so each average reads values not yet changed by this pass.
            for (int i = 0; i < length; i++) line[i] = pixels[l * lineStep + i * step];
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n runs from 7 at an edge up to 13 inside.
                // At i = 0 it averages pixels 0 to 6.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
                    int c = line[k];
                    // >>> keeps alpha unsigned, and the other channels are masked to 0 to 255
                    // before summing.
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                // Each channel is averaged on its own and repacked, so no channel spills into the
                // next.
                pixels[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String key() {
        // The key changes with either constant, so the blurred results are cached apart from the
        // plain image.
        return "blur(" + SAMPLING + "," + RADIUS + ")";
    }
}
