package com.solbedor.Scenes.DocumentDetector.Utils;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**A utility class for detecting the contour of a document yet to be scanned from an image */

    public class DocumentContourDetector {
    private static final Size BLUR_KERNEL = new Size(5, 5);
    /**
     * On 8-bit marker mats this saturates to 0, which watershed treats as unlabelled area to
     * flood.
     */
    private static final Scalar MARKER_OUTSIDE = new Scalar(-1.0); //outside quad
    private static final Scalar MARKER_INSIDE = new Scalar(255.0); //inside quad
    /**
     * Label 1 seeds the image border as background; label 255 seeds the document.
     */
    private static final Scalar MARKER_EDGE = new Scalar(1.0); //edge of image
    /**
     * After watershed and conversion to 8 bits, 5..256 keeps only label 255 and drops label 1 and
     * the boundary pixels.
     */
    private static final Scalar MASK_MIN = new Scalar(5.0); //scalar for mask construction
    private static final Scalar MASK_MAX = new Scalar(256.0); //scalar for mask construction
    /**
     * Width in pixels of the background border drawn into both marker mats.
     */
    private static final int MASK_BORDER = 5;
    private Mat downscaled;
    private Size pyramidSize;
    private Mat mask;
    private int maskXMargin;
    private int maskYMargin;
    private Mat smallImage;
    private Size halfSize;
    private Size erosionKernel;
    private Mat hullMask;
    private boolean initialized = false;

    /**
     * Masks edges of image to mark areas excluded from contour detection.
     */
    private Mat createMask(Mat input) {
        Mat mask = new Mat(input.size(), CvType.CV_8UC1);
        mask.setTo(MARKER_OUTSIDE);

        //create a border around input
        //TOP
        Mat partMask = mask.submat(0, MASK_BORDER, 0, mask.cols() - 1);
        partMask.setTo(MARKER_EDGE);
        //BOTTOM
        partMask = mask.submat(mask.rows() - 1 - MASK_BORDER, mask.rows() - 1, 0, mask.cols() - 1);
        partMask.setTo(MARKER_EDGE);
        //LEFT
        partMask = mask.submat(0, mask.rows() - 1, 0, MASK_BORDER);
        partMask.setTo(MARKER_EDGE);
        //RIGHT
        partMask = mask.submat(0, mask.rows() - 1, mask.cols() - 1 - MASK_BORDER, mask.cols() - 1);
        partMask.setTo(MARKER_EDGE);

        //create inner area
        int insideWidth = maskXMargin;
        int insideHeight = maskYMargin;
        // A small inside seed is centred in the image. For a 160x120 image the margins are 64 and
        // 48, giving columns 67 to 93 and rows 51 to 69.
        int xStart = mask.cols() / 2 - (input.width() - 2 * insideWidth - MASK_BORDER) / 2;
        int xEnd = mask.cols() / 2 + (input.width() - 2 * insideWidth - MASK_BORDER) / 2;
        int yStart = mask.rows() / 2 - (input.height() - 2 * insideHeight - MASK_BORDER) / 2;
        int yEnd = mask.rows() / 2 + (input.height() - 2 * insideHeight - MASK_BORDER) / 2;
        partMask = mask.submat(yStart, yEnd, xStart, xEnd);
        partMask.setTo(MARKER_INSIDE);

        return mask;
    }

    /**
     * A wrapper for retrieving points forming the convex hull from a set of contour points.
     */
    private static MatOfPoint2f findContoureHullPoints(MatOfPoint convexContoure, MatOfInt hullIndices) {
        // Maps convexHull's index output back to contour points, in hull order.
        Point[] contourPointArr = convexContoure.toArray();
        int[] indexes = hullIndices.toArray();
        Point[] hullContoure = new Point[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            hullContoure[i] = contourPointArr[indexes[i]];
        }

        return new MatOfPoint2f(hullContoure);
    }

    private void initialize(Mat input) {
        // Sizes are fixed here on the first call: downscaled is half the input, smallImage a
        // quarter. Later inputs must match until release() is called.
        pyramidSize = halfSize(input);
        downscaled = new Mat(pyramidSize, input.type());
        halfSize = halfSize(downscaled);
        smallImage = new Mat(halfSize, downscaled.type());

        //kernel size is rounded up to an even value
        int kernelSize = (int) (smallImage.width() * 0.05);
        kernelSize = kernelSize % 2 == 1 ? kernelSize + 1 : kernelSize;
        // E.g. a width of 150 gives 7, raised to 8.
        this.erosionKernel = new Size(kernelSize, kernelSize);

        // Each margin is 40% of that side; 160x120 gives 64 and 48.
        maskXMargin = (int) (smallImage.width() * 0.4);
        maskYMargin = (int) (smallImage.height() * 0.4);
        mask = createMask(smallImage);
        hullMask = new Mat(pyramidSize, CvType.CV_8UC1);
        initialized = true;
    }

    private void refineMask() {
        // First pass: a coarse watershed at quarter size whose hull, doubled, becomes the inside
        // seed for the half-size pass.
        Imgproc.pyrDown(downscaled, smallImage);

        //mask input a second time to make outside of document as black as possible
        smallImage.submat(0, maskYMargin, 0, maskXMargin).setTo(MARKER_OUTSIDE);
        smallImage.submat(0, maskYMargin, smallImage.width() - maskXMargin, smallImage.width() - 1).setTo(MARKER_OUTSIDE);
        smallImage.submat(smallImage.height() - maskYMargin, smallImage.height() - 1, 0, maskXMargin).setTo(MARKER_OUTSIDE);
        smallImage.submat(smallImage.height() - maskYMargin, smallImage.height() - 1, smallImage.width() - maskXMargin, smallImage.width() - 1).setTo(MARKER_OUTSIDE);

        WatershedSegmenter segmenter = new WatershedSegmenter();
        // setMarkers copies the mask into a new 32-bit mat, so mask itself survives watershed and
        // is reused every frame.
        segmenter.setMarkers(mask);
        Mat result = segmenter.segment(smallImage);
        Mat erosionElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, erosionKernel);
        Imgproc.erode(result, result, erosionElement);
        erosionElement.release();


        // Keeps only the area flooded from the inside seed.
        Core.inRange(result, MASK_MIN, MASK_MAX, result);

        //extract contours from mask
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(result, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        hierarchy.release();

        hullMask.setTo(MARKER_OUTSIDE);

        //create a border around input
        //TOP
        Mat partHullMask = hullMask.submat(0, MASK_BORDER, 0, hullMask.cols() - 1);
        partHullMask.setTo(MARKER_EDGE);
        //BOTTOM
        partHullMask = hullMask.submat(hullMask.rows() - 1 - MASK_BORDER, hullMask.rows() - 1, 0, hullMask.cols() - 1);
        partHullMask.setTo(MARKER_EDGE);
        //LEFT
        partHullMask = hullMask.submat(0, hullMask.rows() - 1, 0, MASK_BORDER);
        partHullMask.setTo(MARKER_EDGE);
        //RIGHT
        partHullMask = hullMask.submat(0, hullMask.rows() - 1, hullMask.cols() - 1 - MASK_BORDER, hullMask.cols() - 1);
        partHullMask.setTo(MARKER_EDGE);

        //fit the hull of the first contour and draw it, scaled up, as inside marker
        MatOfInt hull = new MatOfInt();
        // Only the first contour is used; with none found get(0) throws IndexOutOfBoundsException,
        // which reaches the caller.
        Imgproc.convexHull(contours.get(0), hull);
        MatOfPoint hullPoints = extractHullContoure(contours.get(0), hull);
        MatOfPoint fittedHullPoints = simplifyContour(hullPoints, result.width(), result.height());
        // simplifyContour returns null for fewer than three points; the raw hull is kept then.
        if (fittedHullPoints != null) hullPoints = fittedHullPoints;
        // Doubles from smallImage coordinates to pyramidSize, the size of hullMask.
        MatOfPoint scaledContour = scaleUpContour(new MatOfPoint(hullPoints.toArray()));
        contours.set(0, scaledContour);
        // Thickness -1 fills the hull, so its whole area becomes the inside seed.
        Imgproc.drawContours(hullMask, contours, 0, MARKER_INSIDE, -1);
        result.release();

    }

    /**
     * Finds the quadrilateral formed by the contour of a document in a provided image.
     */
    public MatOfPoint2f findDocumentContoure(Mat input, double minSize) {
        if (!initialized) {
            initialize(input);
        }
        //downscale input
        Imgproc.pyrDown(input, downscaled, pyramidSize);

        //smooth the image to filter anything less than kernel size
        Imgproc.GaussianBlur(downscaled, downscaled, BLUR_KERNEL, 0);

        //normalize light and dark areas
        equalizeLuminance(downscaled, downscaled);

        //refine frame for narrower detection
        refineMask();
        // Second pass at half size, seeded by the hull drawn in refineMask.
        WatershedSegmenter segmenter = new WatershedSegmenter();
        segmenter.setMarkers(hullMask);
        Mat result = segmenter.segment(downscaled);

        //create binary mask for remaining areas
        Core.inRange(result, MASK_MIN, MASK_MAX, result);

        //extract contours from mask
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(result, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        hierarchy.release();


        double maxContourArea = -1;
        MatOfPoint2f outputContour = null;
        // minSize is in input pixels, but contours are measured at half scale, where area is a
        // quarter; 15360 becomes 3840.
        double minSizeNorm = minSize / 4;
        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint contour = contours.get(i);
            double area = Imgproc.contourArea(contour);
            // Contours smaller than the best accepted one are skipped, so the largest qualifying
            // quad wins.
            if (area < minSizeNorm || area < maxContourArea) continue;

            //approximate input to polygon if possible
            MatOfInt hull = new MatOfInt();
            MatOfPoint2f approx = new MatOfPoint2f();
            Imgproc.convexHull(contour, hull);
            MatOfPoint2f hullPoints = findContoureHullPoints(contour, hull);

            // Tolerance is 2% of the hull perimeter.
            Imgproc.approxPolyDP(hullPoints, approx, Imgproc.arcLength(hullPoints, true) * 0.02, true);
            Point[] rect = approx.toArray();

            //check for case where hull is recognized as pentagon and has one corner cut too close to 180 degrees
            if (rect.length == 5) {
                //fix pentagons with nearly right angles at three corners
                Point[] fixedRect = fixQuad(rect);
                if (fixedRect != null) {
                    rect = fixedRect;
                    approx = new MatOfPoint2f(rect);
                }
            }

            //input should be a convex quadrilateral
            if (rect.length != 4 || !Imgproc.isContourConvex(new MatOfPoint(rect))) {
                continue;
            }


            double[] cornerAngles = QuadGeometry.cornerAngles(rect);

            //check detected contour is near 90 degree corners
            double evaluation = 0;
            for (double angle : cornerAngles) {
                // |cos| is 0 at a right angle; the 0.3 limit keeps every corner within roughly
                // 72.5 to 107.5 degrees.
                evaluation = Math.max(evaluation, Math.abs(Math.cos(angle)));
            }

            if (evaluation >= 0.3) continue;

            //all corners must lie away from the image edges
            if (!isInsideMargin(rect[0], downscaled.width(), downscaled.height(), 5) ||
                    !isInsideMargin(rect[1], downscaled.width(), downscaled.height(), 5) ||
                    !isInsideMargin(rect[2], downscaled.width(), downscaled.height(), 5) ||
                    !isInsideMargin(rect[3], downscaled.width(), downscaled.height(), 5)) continue;


            maxContourArea = area;
            outputContour = approx;

        }

        result.release();
        // The quad is in half-scale coordinates; doubling maps it to input coordinates. Null when
        // no contour qualified.
        return scaleUpQuad(outputContour);
    }

    private Size halfSize(Mat input) {
        // Rounds up, e.g. 481 rows give 241.
        return new Size((input.cols() + 1) / 2, (input.rows() + 1) / 2);
    }

    /**
     * An exceptionally specific utility for dealing with pentagons with three nearly right angled corners.
     */
    private Point[] fixQuad(Point[] rect) {
        // Angles are radians; 1.570796 is π/2 and 0.139626 is 8 degrees.
        double[] angles = QuadGeometry.cornerAngles(rect);
        int outerCorners = 0;
        int innerCornerIndexes = 0;
        int[] innerCornerIndexIndexes = new int[2];
        for (int i = 0; i < angles.length; i++) {
            double nearRightDeviation = angles[i] - 1.570796;
            // A corner below 82 degrees is counted nowhere, so the counts of 3 and 2 checked below
            // cannot both hold.
            if (Math.abs(nearRightDeviation) < 0.139626) {
                //roughly a right angle (within 8 degrees)
                ++outerCorners;
            } else if (nearRightDeviation > 0.139626) {
                //more than 8 degrees over right angle
                //store index so we can easily check adjacency later
                if (innerCornerIndexes <= 1) {
                    innerCornerIndexIndexes[innerCornerIndexes] = i;
                    ++innerCornerIndexes;
                } else {
                    //we have too many inner corners for this to be a valid candidate
                    return null;
                }
            }
        }

        //only three right angles and two adjacent obtuse angles are handled
        if (outerCorners != 3 || innerCornerIndexes != 2) return null;
        // Indexes are stored ascending, so adjacent means consecutive or the wrapping pair 0 and
        // 4.
        if (innerCornerIndexIndexes[1] - innerCornerIndexIndexes[0] != 1 && !(innerCornerIndexIndexes[0] == 0 && innerCornerIndexIndexes[1] == 4))
            return null;

        //for the wrapping pair, corner 4 comes before corner 0 along the outline
        if (innerCornerIndexIndexes[0] == 0 && innerCornerIndexIndexes[1] == 4) {
            innerCornerIndexIndexes[0] = 4;
            innerCornerIndexIndexes[1] = 0;
        }

        //make change
        Point largeAngleP1 = rect[ (innerCornerIndexIndexes[0] - 1) % 5 < 0 ? (innerCornerIndexIndexes[0] - 1) % 5 + 5 : (innerCornerIndexIndexes[0] - 1) % 5];
        Point largeAngleP2 = rect[innerCornerIndexIndexes[0]];
        Point largeAngleP3 = rect[(innerCornerIndexIndexes[1] + 1) % 5];
        Point largeAngleP4 = rect[innerCornerIndexIndexes[1]];
        //line 1 through first point and point before large angle
        double m1 = (largeAngleP2.y - largeAngleP1.y) / (largeAngleP2.x - largeAngleP1.x);
        double b1 = largeAngleP1.y - m1 * largeAngleP1.x;

        //line through second point and point after large angle
        double m2 = (largeAngleP3.y - largeAngleP4.y) / (largeAngleP3.x - largeAngleP4.x);
        double b2 = largeAngleP4.y - m2 * largeAngleP4.x;

        //intersection coordinates
        double x = (b2 - b1) / (m1 - m2);
        double y = m1 * x + b1;

        Point largeAngleSubP = new Point(x, y);


        //replace the two obtuse corners with the intersection point of their outer edges
        int newIndex = 0;
        Point[] fixedRect = new Point[4];
        // The four corners keep their original order, with the new point at the first obtuse
        // corner's position.
        for (int i = 0; i < 5; i++) {
            if (i == innerCornerIndexIndexes[0]) {
                //replace the first of adjacent inner points with subsitute point
                fixedRect[newIndex] = largeAngleSubP;
                ++newIndex;
            } else if (i != innerCornerIndexIndexes[1]) {
                //preserve all the normal points
                fixedRect[newIndex] = rect[i];
                ++newIndex;
            }
        }
        return fixedRect;
    }

    /**
     * Normalizes brightness across undesirable light gradients.
     */
    private static void equalizeLuminance(Mat input, Mat output) {
        List<Mat> components = new ArrayList<>();
        components.add(new Mat());
        components.add(new Mat());
        components.add(new Mat());
        Mat equalized = new Mat();
        // Only the luma channel is equalized, as equalizeHist takes a single 8-bit channel; chroma
        // is left unchanged.
        Imgproc.cvtColor(input, equalized, Imgproc.COLOR_BGR2YCrCb);
        Core.split(equalized, components);
        Mat y = components.get(0);
        Imgproc.equalizeHist(y, y);
        Core.merge(components, equalized);
        Imgproc.cvtColor(equalized, output, Imgproc.COLOR_YCrCb2BGR);

        equalized.release();
        for (Mat component : components) {
            component.release();
        }
    }

    private static boolean isInsideMargin(Point point, int width, int height, int margin) {
        // Bounds are strict; a point exactly margin pixels from an edge is outside.
        return point.x > margin &&
                point.y > margin &&
                point.x < width - margin &&
                point.y < height - margin;
    }

    /**
     * Retrieves the convex hull of a quadrilateral from the point indexes of a MatOfInt.
     */
    private static MatOfPoint extractHullContoure(MatOfPoint convexContoure, MatOfInt hullIndices) {
        Point[] contourPointArr = convexContoure.toArray();
        int[] indexes = hullIndices.toArray();
        Point[] hullContoure = new Point[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            hullContoure[i] = contourPointArr[indexes[i]];
        }

        return new MatOfPoint(hullContoure);
    }

    public static MatOfPoint scaleUpContour(MatOfPoint result) {
        if (result == null) return null;
        Point[] pointsSmall = result.toArray();
        Point[] pointsLarge = new Point[pointsSmall.length];
        for (int j = 0; j < pointsSmall.length; j++) {
            // Doubling undoes one pyrDown.
            pointsLarge[j] = new Point(pointsSmall[j].x * 2, pointsSmall[j].y * 2);
        }

        return new MatOfPoint(pointsLarge);
    }

    /**
     * Scales the points of a quad by a factor of two, undoing one pyramid downscale.
     */
    public static MatOfPoint2f scaleUpQuad(MatOfPoint2f result) {
        if (result == null) return null;

        Point[] pointsSmall = result.toArray();
        Point[] pointsLarge = new Point[pointsSmall.length];
        for (int j = 0; j < pointsSmall.length; j++) {
            pointsLarge[j] = new Point(pointsSmall[j].x * 2, pointsSmall[j].y * 2);
        }

        return new MatOfPoint2f(pointsLarge);
    }

    public static class WatershedSegmenter {
        private Mat markers;

        public WatershedSegmenter() {
        }

        public Mat segment(Mat image) {
            // watershed needs an 8-bit 3-channel image and 32-bit markers, and writes labels into
            // markers, with -1 on boundaries.
            Imgproc.watershed(image, markers);
            // Conversion to 8 bits saturates boundary -1 to 0 and keeps labels 1 and 255.
            markers.convertTo(markers, CvType.CV_8U);
            // Returns the internal markers mat; each segmenter is used for one call.
            return markers;
        }

        public void setMarkers(Mat markerImage) {

            // convertTo overwrites every pixel, so the fill of 1 does not survive.
            markers = new Mat(markerImage.size(), CvType.CV_32S, new Scalar(1));
            markerImage.convertTo(markers, CvType.CV_32S);
        }
    }

    public static MatOfPoint simplifyContour(MatOfPoint contoure, int width, int height) {
        MatOfPoint2f approx = new MatOfPoint2f();
        MatOfPoint2f contoure2f = new MatOfPoint2f(contoure.toArray());
        // Tolerance is 1% of the perimeter.
        Imgproc.approxPolyDP(contoure2f, approx, Imgproc.arcLength(contoure2f, true) * 0.01, true);
        Point[] points = approx.toArray();
        ArrayList<Point> fittedPointList = new ArrayList<>();
        // Edges whose x and y extents both exceed 3% of the width, e.g. 4.8 px for width 160, are
        // replaced by their midpoint; other edges contribute nothing.
        double threshold = width * 0.03;


        for (int j = 0; j < points.length; j++) {
            Point a = points[j];
            Point b = points[(j + 1) % points.length];

            double min = Math.min(Math.abs(a.x - b.x), Math.abs(a.y - b.y));
            if (min > threshold) {
                double x = (a.x + b.x) / 2;
                double y = (a.y + b.y) / 2;
                fittedPointList.add(new Point(x, y));
            }
        }

        // Fewer than three midpoints cannot form a polygon, so null is returned.
        if (fittedPointList.size() <= 2) return null;

        Point[] fittedPointArr = new Point[fittedPointList.size()];
        for (int i = 0; i < fittedPointList.size(); i++) {
            fittedPointArr[i] = fittedPointList.get(i);
        }

        MatOfPoint fittedPoints = new MatOfPoint(fittedPointArr);
        return fittedPoints;
    }

    public void release() {
        if (downscaled != null) {
            downscaled.release();
            downscaled = null;
        }
        if (smallImage != null) {
            smallImage.release();
            smallImage = null;
        }
        if (mask != null) {
            mask.release();
            mask = null;
        }
        if (hullMask != null) {
            hullMask.release();
            hullMask = null;
        }

        // The next call reallocates every buffer for the new input size.
        initialized = false;
    }
}
