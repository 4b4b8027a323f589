/*
 * Helpers for maps of document data: deleting the file named under "parent" and turning a list of
 * x/y maps into OpenCV points.
 */
package com.solbedor.Scenes.DocumentDetector.Utils;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Utils.ImageStorage;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.opencv.core.Point;

public class DocumentUtils {
    public static void deleteParentFile(Map<String, Object> file) {
        Object parentPath = file.get("parent");

        if (parentPath != null) {
            try {
                // Any exception is swallowed, and a false return from delete is not checked.
                new File(ImageStorage.stripFileScheme(parentPath.toString())).delete();
            } catch (Exception e) {
                //a failed deletion is ignored
            }
        }
    }

    public static Point[] toPoints(List<Map<String, Object>> rawPoints) {
        if (rawPoints == null) return null;
        try {
            Point[] points = new Point[rawPoints.size()];
            for (int i = 0; i < rawPoints.size(); i++) {
                // Values must be Double: another type throws ClassCastException and the method
                // returns null, while a missing key fails on unboxing with an uncaught
                // NullPointerException.
                double x = (Double) (rawPoints.get(i).get("x"));
                double y = (Double) (rawPoints.get(i).get("y"));
                points[i] = new Point(x, y);
            }

            return points;
        } catch (ClassCastException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
    }
}
