// Stand-in for the OpenCV Android SDK's bitmap converters (the copy in org.bytedeco:opencv needs Android-only natives;
// this one comes first on the class path). Mats are RGBA (CV_8UC4); matToBitmap also takes gray and RGB Mats.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Pixels go through Bitmap.getPixels and setPixels, so a bitmap of any config passes, while
 * OpenCV's Utils accepts only ARGB_8888 and RGB_565 and also has overloads for premultiplied
 * alpha.
 */
public class Utils {
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            rgba[4 * i] = (byte) (c >> 16);
            rgba[4 * i + 1] = (byte) (c >> 8);
            rgba[4 * i + 2] = (byte) c;
            rgba[4 * i + 3] = (byte) (c >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int channels = mat.channels();
        if (mat.rows() != height || mat.cols() != width || mat.depth() != CvType.CV_8U || channels == 2 || channels > 4) {
            throw new CvException("matToBitmap: " + mat + " does not fit a " + width + "x" + height + " bitmap");
        }
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * channels] & 0xff;
            int g = channels == 1 ? r : data[i * channels + 1] & 0xff;
            int b = channels == 1 ? r : data[i * channels + 2] & 0xff;
            int a = channels == 4 ? data[i * channels + 3] & 0xff : 0xff;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
