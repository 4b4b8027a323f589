/*
 * Keeps a rolling window of up to 15 quadrilateral contours and produces one averaged quad from
 * the best-scoring two thirds of them. Each addSample recomputes the area and skew bounds over the
 * window, sorts a copy by a score that favours near-right corner angles and large area, then
 * averages matching corners of the leading samples. getAveragedContour hands out the result once
 * more than two samples are held.
 */
package com.solbedor.Scenes.DocumentDetector.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public class ContourAverager {

    private List<ContourSample> samples;
    /**
     * Sorted copy of samples, rebuilt on every add, so the window itself keeps insertion order for
     * oldest-first eviction.
     */
    private List<ContourSample> orderedSamples;

    /**
     * Window-wide bounds written by updateBounds and read by byScore to scale skew and area into
     * 0..1.
     */
    private double minSkew;
    private double maxSkew;
    private double minArea;
    private double maxArea;

    private Point[] averagedPoints;

    private Comparator<ContourSample> byArea = new Comparator<ContourSample>() {
        @Override
        public int compare(ContourSample sample, ContourSample t1) {
            return (sample.area < t1.area) ? -1 : 1;
        }
    };

    private Comparator<ContourSample> bySkew = new Comparator<ContourSample>() {
        @Override
        public int compare(ContourSample sample, ContourSample t1) {
            return (sample.skew < t1.skew) ? -1 : 1;
        }
    };

    /**
     * Lower scores sort first: scaled skew plus one minus scaled area, so a square-cornered large
     * quad scores near 0 and a skewed small one near 2.
     */
    private Comparator<ContourSample> byScore = new Comparator<ContourSample>() {
        @Override
        public int compare(ContourSample sample, ContourSample t1) {
            double valueOne = normalize(sample.skew, minSkew, maxSkew) + (1 - normalize(sample.area, minArea, maxArea));
            double valueTwo = normalize(t1.skew, minSkew, maxSkew) + (1 - normalize(t1.area, minArea, maxArea));
            return (valueOne < valueTwo) ? -1 : 1;
        }

        private double normalize(double value, double min, double max) {
            return (value - min) / (max - min);
        }
    };

    static class ContourSample {

        Point[] corners;
        double area;
        double[] angles;
        double skew;

        public ContourSample(MatOfPoint2f contour) {
            // The fixed corner order is what lets averagePoints add corners[j] across samples as
            // the same corner.
            corners = QuadGeometry.orderCorners(contour.toArray());
            area = Imgproc.contourArea(contour);

            QuadGeometry.centroid(corners);
            angles = QuadGeometry.cornerAngles(corners);
            skew = computeSkew();
        }

        /**
         * Mean distance of each corner angle from a right angle (1.570796 radians); a perfect
         * rectangle gives 0.
         */
        private double computeSkew() {
            double skew = 0;
            for (double theta : angles) {
                skew += Math.abs(1.570796 - theta);
            }

            return (skew / angles.length);
        }
    }

    public ContourAverager() {
        samples = new ArrayList<>();
        orderedSamples = new ArrayList<>();
    }

    private void sortSamples() {
        orderedSamples.clear();
        orderedSamples.addAll(samples);
        Collections.sort(orderedSamples, byScore);
    }

    private void averagePoints() {
        averagedPoints = new Point[4];

        averagedPoints[0] = new Point(0,0);
        averagedPoints[1] = new Point(0,0);
        averagedPoints[2] = new Point(0,0);
        averagedPoints[3] = new Point(0,0);

        // Keeps the best two thirds, rounded up: 15 samples give ceil(9.9) = 10, 3 give 2, and 1
        // gives 1.
        int topCount = (int) Math.ceil(orderedSamples.size() * 0.66);

        for (int i = 0; i < topCount; i++) {

            for (int j = 0; j < 4; j++) {
                averagedPoints[j].x += orderedSamples.get(i).corners[j].x;
                averagedPoints[j].y += orderedSamples.get(i).corners[j].y;
            }
        }

        for (int i = 0; i < 4; i++) {
            averagedPoints[i].x = averagedPoints[i].x / topCount;
            averagedPoints[i].y = averagedPoints[i].y / topCount;
        }
    }

    private void updateBounds() {
        maxArea = ((ContourSample)Collections.max(samples, byArea)).area;
        minArea = ((ContourSample)Collections.min(samples, byArea)).area;

        maxSkew = ((ContourSample)Collections.max(samples, bySkew)).skew;
        minSkew = ((ContourSample)Collections.min(samples, bySkew)).skew;
    }

    public MatOfPoint2f getAveragedContour() {
        // With two or fewer samples callers get null, which also covers a window emptied by
        // clearSamples.
        if (samples.size() > 2) {
            return new MatOfPoint2f(averagedPoints);
        }
        return null;
    }

    public void addSample(MatOfPoint2f contour) {

        samples.add(new ContourSample(contour));

        // Caps the window at 15 by dropping the oldest sample.
        if (samples.size() > 15) {
            samples.remove(0);
        }

        // Bounds are refreshed before sorting because byScore reads them, and sorting precedes
        // averaging, which takes the leading samples.
        updateBounds();
        sortSamples();
        averagePoints();
    }

    public void clearSamples() {
        samples.clear();
    }
}
