package com.solbedor.Scenes.DocumentDetector.Utils;

import java.util.Arrays;
import java.util.Comparator;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

/**A utility class for calculating the geometric properties of quadrilaterals*/

public class QuadGeometry {

    /**The angle at vertex a of the triangle a, b, c, by the law of cosines*/
    public static double angleAt(Point a, Point b, Point c) {
        double ab = distance(a, b);
        double bc = distance(b, c);
        double ac = distance(a, c);

        // Result is in radians, 0 to π; a zero-length side ab or ac makes this 0 / 0, so the
        // result is NaN.
        return Math.acos((Math.pow(ab, 2) + Math.pow(ac, 2) - Math.pow(bc, 2)) / (2 * ab * ac));

    }

    public static Point centroid(Point[] points) {
        double x = 0, y = 0;
        for (Point p : points) {
            x += p.x;
            y += p.y;
        }

        // An empty array gives NaN coordinates.
        return new Point(x / points.length, y / points.length);
    }

    public static double perimeter(Point[] quad) {
        double perimeter = 0;
        for (int i = 0; i < quad.length; i++) {
            Point p = quad[i];
            Point n = quad[(i + 1) % quad.length];//next point

            perimeter += distance(p, n);
        }

        return perimeter;
    }

    /**Order 4 points, choosing the ordering with the shorter perimeter*/
    public static Point[] bestOrder(Point[] quad) {
        // Both orderings return {nw, ne, se, sw}. For a convex quad, an ordering that crosses
        // itself walks both diagonals, which together are longer than a pair of opposite sides, so
        // the shorter perimeter picks the uncrossed one.
        Point[] inversion = orderByY(quad);
        Point[] rotation = orderByX(quad);

        // Arrays.equals compares the corners element by element with Point.equals.
        if (Arrays.equals(inversion, rotation)) {
            return inversion;
        }

        //compare perimeters as a tie breaker
        if (perimeter(inversion) < perimeter(rotation)) {
            return inversion;
        }

        return rotation;
    }

    /**
     * Re-orders the four corners of scanned document so they follow a proper order.
     *
     * @param quad A set of four points representing the corners of a quadrilateral.
     * @return Four points in the order {top left, top right, bottom right, bottom left} in image coordinates.
     */
    public static Point[] orderCorners(Point[] quad) {
        // Needs at least four points; only the four with the smallest y are used.
        return orderByY(quad);
    }

    private static Point[] orderByX(Point[] quad) {
        Point[] clone = Arrays.copyOf(quad, quad.length);
        //sort by x value (first two points are north west and south west)
        Arrays.sort(clone, new Comparator<Point>() {
            @Override
            public int compare(Point p1, Point p2) {
                return Double.compare(p1.x, p2.x);
            }
        });
        // Of the two leftmost points, the one with the larger y is lower in the image.
        boolean nwOverSw = clone[0].y > clone[1].y;
        Point nw = nwOverSw ? clone[1] : clone[0];
        Point sw = nwOverSw ? clone[0] : clone[1];
        boolean neOverSe = clone[2].y > clone[3].y;
        Point ne = neOverSe ? clone[3] : clone[2];
        Point se = neOverSe ? clone[2] : clone[3];
        return new Point[]{nw, ne, se, sw};
    }

    private static Point[] orderByY(Point[] quad) {
        Point[] clone = Arrays.copyOf(quad, quad.length);
        Arrays.sort(clone, new Comparator<Point>() {
            @Override
            public int compare(Point p1, Point p2) {
                return Double.compare(p1.y, p2.y);
            }
        });
        // The two smallest y values form the top edge; the one with the smaller x is top left.
        boolean nwOverNe = clone[0].x > clone[1].x;
        Point nw = nwOverNe ? clone[1] : clone[0];
        Point ne = nwOverNe ? clone[0] : clone[1];
        boolean swOverSe = clone[2].x > clone[3].x;
        Point sw = swOverSe ? clone[3] : clone[2];
        Point se = swOverSe ? clone[2] : clone[3];
        return new Point[]{nw, ne, se, sw};
    }

    public static Point[] scalePoints(MatOfPoint2f quad, double factorX, double factorY) {
        Point[] points = quad.toArray();
        Point[] result = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            Point p = points[i];
            result[i] = new Point(p.x * factorX, p.y * factorY);
        }
        return result;
    }

    public static double distance(Point p1, Point p2) {
        return Math.sqrt(Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2));
    }

    public static double[] cornerAngles(Point[] quad) {
        double[] cornerAngles = new double[quad.length];
        for (int i = 0; i < quad.length; i++) {
            // Java's % keeps the sign, so the previous index for i = 0 is -1 and is wrapped to
            // length - 1, e.g. 3 for a quad.
            cornerAngles[i] = QuadGeometry.angleAt(quad[i], quad[((i - 1) % quad.length) < 0 ? ((i - 1) % quad.length) + quad.length : ((i - 1) % quad.length)], quad[(i + 1) % quad.length]);
        }
        return cornerAngles;
    }
}
