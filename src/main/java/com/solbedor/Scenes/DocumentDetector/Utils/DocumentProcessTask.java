/*
 * Turns a photo into a flattened, optionally binarized document image and stores it, off the UI
 * thread. doInBackground decodes the source, saves or reuses the full original as the "parent",
 * then finds or accepts a four-corner outline and warps it to a rectangle. It then applies the
 * native Bradley step when binarizing, rotates by a multiple of 90 degrees, and stores the result
 * with an ordered property map. Cancellation works by polling a flag between steps. onPostExecute
 * then sends the result to the subclass's onResult or onError, or deletes the result if a cancel
 * came after saving had started.
 */
package com.solbedor.Scenes.DocumentDetector.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Pair;

import com.solbedor.Utils.NativeBradleyWrapper;
import com.solbedor.Utils.StoredImageModel;
import com.solbedor.Utils.ImageStorage;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import io.fotoapparat.parameter.Resolution;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public abstract class DocumentProcessTask extends AsyncTask<Object, Void, StoredImageModel> {

    /**
     * cancelled is set by tryCancel and polled between steps of doInBackground. completed marks
     * the point after which the result is stored regardless, so a later cancel is handled by
     * deleting it. Both are reset at the end of onPostExecute.
     */
    private boolean cancelled, completed;
    private ImageStorage storage;
    /**
     * Any Throwable caught in doInBackground, including the internal CancelledException, which
     * onPostExecute reads to choose between onError and silence.
     */
    private Throwable error;

    public DocumentProcessTask(ImageStorage storage) {
        this.storage = storage;
    }

    // target rectangle sized by the longer of each pair of opposite edges
    private Point[] destinationCorners(Point[] corners) {
        // Corners must arrive ordered top-left, top-right, bottom-right, bottom-left, as
        // orderCorners produces in doInBackground. Example: bottom edge 300 and top edge 280 give
        // width 300, side edges 400 and 410 give height 410, so the targets are (0,0), (299,0),
        // (299,409), (0,409).
        Point tl  = corners[0], tr  = corners[1],
              br = corners[2], bl = corners[3];

        double widthA = QuadGeometry.distance(br, bl);
        double widthB = QuadGeometry.distance(tr, tl);
        double
                maxWidth = widthA > widthB ? widthA : widthB;

        double heightA = QuadGeometry.distance(tr, br);
        double heightB = QuadGeometry.distance(tl, bl);
        double
                maxHeight = heightA > heightB ? heightA : heightB;

        return new Point[] {new Point(0, 0),
                            new Point(maxWidth - 1, 0),
                            new Point(maxWidth - 1, maxHeight - 1),
                            new Point(0, maxHeight - 1)};
    }

    /**
     * Takes ownership of the Mat: it is released in every case, so callers must not use it
     * afterwards. A CvException is caught here and the bitmap as it stands is returned.
     */
    private Bitmap matToBitmap(Mat original) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(original.cols(), original.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(original, bitmap);
        } catch (CvException e){}finally {
            original.release();
        }
        return bitmap;
    }

    /**
     * Detection runs on a fixed 640x420 (or 420x640 for portrait) copy, so the aspect ratio is not
     * kept. The second detector argument is 5% of that area, 640*420*0.05 = 13440. A found outline
     * is scaled back to the sample's own pixel size. Null means nothing was found.
     */
    private MatOfPoint2f detectContour(Mat sample) {
        Mat src = new Mat();
        Imgproc.resize(sample, src, sample.width() > sample.height() ? new Size(640, 420) : new Size(420, 640));
        double inputHeaderHeight = src.size().width * src.size().height * 0.05;
        DocumentContourDetector contourDetector = new DocumentContourDetector();
        MatOfPoint2f contour = contourDetector.findDocumentContoure(src, inputHeaderHeight);
        contourDetector.release();
        // Scaling is per axis because the resize changed the aspect. For example, a 4000x3000
        // sample gives scaleX 6.25 and scaleY about 7.14.
        contour = contour == null ? null : scaleContourToSize(contour, src.width(), src.height(), sample.width(), sample.height());
        src.release();
        return contour;
    }

    @Override
    protected StoredImageModel doInBackground(Object... objects) {
        try {
            // Insertion order is kept, so properties are stored as type, parentWidth,
            // parentHeight, parent, contour (if any), rotation.
            Map<String, Object> properties = new LinkedHashMap<>();

            MatOfPoint2f contour = (MatOfPoint2f) objects[1];
            Integer rotation = (Integer) objects[2];
            boolean binarize = objects[3] != null && (boolean) objects[3];
            properties.put("type", binarize ? "binarized-document" : "cropped-image");

            Bitmap initBitmap = null;

            StoredImageModel storedImageModel = null;
            String parentFileName = null;
            File file;

            if (objects[0] instanceof StoredImageModel) {
                storedImageModel = (StoredImageModel) objects[0];

                // With a parent path, pixels are re-read from that original instead of the model's
                // own file. The same path is recorded as "parent", and the model's file is later
                // replaced in place.
                if (objects.length > 4 && objects[4] != null && objects[4] instanceof String) {
                    parentFileName = (String) objects[4];
                    file = new File(ImageStorage.stripFileScheme(parentFileName));
                } else
                    file = new File(ImageStorage.stripFileScheme(storedImageModel.getPath()));

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                initBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                //use the stored EXIF rotation when no rotation was given
                if (rotation == null && storedImageModel.getExifRotation() != -1)
                    rotation = storedImageModel.getExifRotation();

            } else if (objects[0] instanceof File) {
                file = (File) objects[0];
                initBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // The input file is temporary: it is deleted once decoded, and its pixels are kept
                // by saving the parent copy below.
                file.delete();
            }

            // -1 stands for no known rotation, so null and -1 both mean no turn.
            if (rotation == null || rotation == -1)
                rotation = 0;

            if (cancelled)
                throw new CancelledException();
            Mat src = new Mat();

            // If objects[0] matched neither type or decoding failed, initBitmap is null; this call
            // or the next one throws, and the task ends in onError.
            Utils.bitmapToMat(initBitmap, src);
            properties.put("parentWidth", initBitmap.getWidth());
            properties.put("parentHeight", initBitmap.getHeight());
            // Only an input without a parent path gets its full original saved. Otherwise the
            // existing path is reused.
            if (parentFileName == null) {
                properties.put("parent", storage.saveBitmap(initBitmap, Bitmap.CompressFormat.JPEG));
            } else
                properties.put("parent", parentFileName);

            initBitmap.recycle();
            if (contour == null) {
                if (cancelled)
                    throw new CancelledException();
                // Detection runs only when the caller passed no outline.
                contour = detectContour(src);
            }
            if (cancelled)
                throw new CancelledException();
            // Conversion happens in place and before the warp, so the warp and the Bradley step
            // both handle a single channel.
            if (binarize)
                Imgproc.cvtColor(src, src, Imgproc.COLOR_RGBA2GRAY);

            if (!(contour == null)) {
                // Reordering makes the indices in destinationCorners match the real corners. The
                // recorded "contour" is in source-image pixels, before warping.
                Point[] points = QuadGeometry.orderCorners(contour.toArray());
                contour = new MatOfPoint2f(points[0], points[1], points[2], points[3]);
                properties.put("contour", points);
                points = destinationCorners(contour.toArray());
                MatOfPoint2f dstPoints = new MatOfPoint2f(points[0], points[1], points[2], points[3]);
                Mat M = Imgproc.getPerspectiveTransform(contour, dstPoints);
                // The output size comes from the bottom-right target, e.g. 299 by 409 for the
                // example in destinationCorners.
                Size size = new Size(points[2]);
                Mat dst = new Mat(size, src.type());
                Imgproc.warpPerspective(src, dst, M, size);
                M.release();
                dstPoints.release();
                contour.release();
                src.release();
                // From here src is the warped image; the unwarped Mat has been released.
                src = dst;
            }
            if (cancelled)
                throw new CancelledException();
            if (binarize)
                applyBradley(src);
            if (cancelled)
                throw new CancelledException();

            properties.put("rotation", rotation);
            Bitmap bitmap;
            // 90 is transpose plus horizontal flip (clockwise), 270 is transpose plus vertical
            // flip, and 180 is a flip on both axes. A 300x400 image becomes 400x300 for 90 or 270.
            if (rotation != 0) {
                Mat rotatedDst = new Mat();
                if (rotation == 90) {
                    Core.transpose(src, rotatedDst);
                    Core.flip(rotatedDst, rotatedDst, 1);
                } else if (rotation == 180)
                    Core.flip(src, rotatedDst, -1);
                else if (rotation == 270) {
                    Core.transpose(src, rotatedDst);
                    Core.flip(rotatedDst, rotatedDst, 0);
                }
                src.release();
                bitmap = matToBitmap(rotatedDst);
            } else
                bitmap = matToBitmap(src);
            if (cancelled)
                throw new CancelledException();
            // Set before storing: a cancel from now on cannot stop the save, so tryCancel returns
            // false and onPostExecute deletes the stored result.
            completed = true;
            // Binarized output is stored losslessly as PNG; other crops go to JPEG.
            Bitmap.CompressFormat outputFormat = binarize ? Bitmap.CompressFormat.PNG  : Bitmap.CompressFormat.JPEG;
            if (storedImageModel == null)
                return storage.storeBitmapWithProperties(bitmap, outputFormat, properties);
            else
                if (storedImageModel.isExternal()) {
                    StoredImageModel fileName = storage.storeBitmapWithProperties(bitmap, outputFormat, properties);
                    storedImageModel.postExternalBitmapRotated(fileName);
                    storedImageModel.updateExifRotation(-1);
                } else
                    if (parentFileName != null)
                        try {
                            // A RuntimeException here is only printed, and the unchanged model is
                            // still returned as a result.
                            storage.replaceBitmapFile(storedImageModel, bitmap, outputFormat, properties);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    else {
                        // Without a parent path the old model is removed and replaced by a newly
                        // stored one.
                        storage.deleteModel(storedImageModel);
                        storedImageModel = storage.storeBitmapWithProperties(bitmap, outputFormat, properties);
                    }

            return storedImageModel;
        } catch (Throwable e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(StoredImageModel StoredImageModel) {
        // Cancelled after completion means a result was stored that nobody wants, so it is
        // deleted. A cancel before completion leaves a CancelledException in error, and neither
        // callback runs.
        if (cancelled && completed) {
            //dispose
            if (StoredImageModel != null)
                storage.deleteModel(StoredImageModel);
        } else {
            if (error == null) {
                onResult(StoredImageModel);
            } else if (!(error instanceof CancelledException)){
                onError(error);
                error = null;
            }
        }
        // Flags are cleared after every post-execute, whatever the outcome.
        cancelled = false;
        completed = false;
    }

    /**
     * Maps an outline from the camera resolution into a target (width, height) pair, returned in
     * corner order. For example, 1280x720 to 4000x2250 scales both axes by 3.125.
     */
    public static MatOfPoint2f scaleContour(MatOfPoint2f contour, Resolution fromSize, Pair<Integer, Integer> to) {
       return scaleContourToSize(contour, fromSize.width, fromSize.height, to.first, to.second);
    }

    private static MatOfPoint2f scaleContourToSize(MatOfPoint2f contour, int fromWidth, int fromHeight, int toWidth, int toHeight) {
        double scaleX = toWidth / (double) fromWidth;
        double scaleY = toHeight / (double) fromHeight;
        Point[] points = QuadGeometry.scalePoints(contour, scaleX, scaleY);
        points = QuadGeometry.orderCorners(points);
        contour = new MatOfPoint2f(points[0], points[1], points[2], points[3]);
        return contour;
    }

    private void applyBradley(Mat mat) {
        // Works on the Mat in place. The caller reads the result from the same Mat.
        NativeBradleyWrapper.bradley(mat);
    }

    /**
     * Tries to cancel this task
     * @return whether task was cancelled before it was completed
     */
    public boolean tryCancel() {
        // false means the work had already reached the saving stage; the result will be stored and
        // then deleted in onPostExecute.
        cancelled = true;
        return !completed;
    }

    public abstract void onResult(StoredImageModel StoredImageModel);

    public abstract void onError(Throwable error);

    /**
     * Used only as an internal stop signal; onPostExecute never passes it to onError.
     */
    private static class CancelledException extends Exception {
        public CancelledException() {
        }
    }
}
