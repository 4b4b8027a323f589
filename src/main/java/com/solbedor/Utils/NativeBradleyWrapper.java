package com.solbedor.Utils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Bradley's adaptive threshold: a pixel turns black when it is more than 15% darker than the mean
 * of the window (an eighth of the image width) around it, else white.
 */
public class NativeBradleyWrapper {

    private static final double THRESHOLD = 0.15;

    /** Binarizes a single-channel 8-bit Mat in place. */
    public static void bradley(Mat mat) {
        int width = mat.cols();
        int height = mat.rows();
        byte[] pixels = new byte[width * height];
        mat.get(0, 0, pixels);
        Mat integral = new Mat();
        Imgproc.integral(mat, integral, CvType.CV_64F);
        double[] sums = new double[(width + 1) * (height + 1)];
        integral.get(0, 0, sums);
        integral.release();

        int half = Math.max(width / 16, 1);
        for (int y = 0; y < height; y++) {
            int y1 = Math.max(y - half, 0);
            int y2 = Math.min(y + half, height - 1) + 1;
            for (int x = 0; x < width; x++) {
                int x1 = Math.max(x - half, 0);
                int x2 = Math.min(x + half, width - 1) + 1;
                double sum = sums[y2 * (width + 1) + x2] - sums[y1 * (width + 1) + x2]
                        - sums[y2 * (width + 1) + x1] + sums[y1 * (width + 1) + x1];
                int count = (x2 - x1) * (y2 - y1);
                int index = y * width + x;
                pixels[index] = (pixels[index] & 0xff) * count <= sum * (1 - THRESHOLD) ? 0 : (byte) 255;
            }
        }
        mat.put(0, 0, pixels);
    }
}
