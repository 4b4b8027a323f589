/*
 * Makes three scaled copies of each image on a background thread: large at half the source size,
 * medium 640 wide and small 320 wide, both keeping the aspect ratio. A folder named by the image's
 * id that already holds any files is reused instead of decoding again. Each copy becomes a new
 * model carrying the original size, a rotation in degrees and a size tag, and the copies are
 * collected into StoredImageLists with the original. Progress is reported after each image, and
 * onPostExecute returns either the lists or the error that stopped the run. cancel only stops the
 * loop before the next image, so the lists can come back partial.
 */
package com.solbedor.Scenes.ImageInterceptor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Utils.FileSaver;
import com.solbedor.Utils.ImageStorage;
import com.solbedor.Utils.StoredImageLists;
import com.solbedor.Utils.StoredImageModel;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ImageScalingTask extends AsyncTask<List<StoredImageModel>, Void, StoredImageLists> {

    private ScalingCallback callback;

    private FileSaver storage;
    private Throwable error;
    /**
     * Passed back unchanged with the result, to tell the receiver whether to notify.
     */
    private boolean shouldNotify;
    /**
     * Volatile because cancel is called from another thread while the loop reads the flag.
     */
    private volatile boolean cancelled = false;

    public ImageScalingTask(ScalingCallback callback, FileSaver storage, boolean shouldNotify) {
        this.callback = callback;
        this.storage = storage;
        this.shouldNotify = shouldNotify;
    }
    
    /**
     * Reads only the first list passed to execute. Any Throwable, including a failed save or a
     * division by a zero width, ends the run; the error is stored and null is returned.
     */
    @Override
    protected StoredImageLists doInBackground(List<StoredImageModel>... models) {
        try {
            List<StoredImageModel> images = models[0];
            StoredImageLists resultLists = new StoredImageLists();
    
            for (int i = 0; i < images.size() && !cancelled; i += 1) {
                StoredImageModel model = images.get(i);
    
                StoredImageModel largeModel, mediumModel, smallModel;
            
                // The id is the file name without its extension; it names the cache folder and,
                // with a size prefix, each scaled file.
                String imageId = ImageStorage.lastPathSegment(FilenameUtils.removeExtension(model.getPath()));
                String largeFileName = "large_" + imageId;
                String mediumFileName = "medium_" + imageId;
                String smallFileName = "small_" + imageId;
            
                // Any file in the folder counts as cached, and the cached branch takes the
                // rotation from the model instead of reading EXIF from the file.
                if (!hasCachedFiles(imageId)) {
                    File file = new File((ImageStorage.stripFileScheme(model.getPath())));
                    int exifRotation = getExifOrientation(file.getAbsolutePath());
    
                    // For a 4000x3000 source the sizes are 2000x1500 large, 640x480 medium and
                    // 320x240 small.
                    int[] largeDimensions = new int[] {model.getWidth() / 2, model.getHeight() / 2};
                    int[] mediumDimensions = new int[] {640, scaleDimension(model.getWidth(), model.getHeight(), 640)};
                    int[] smallDimensions = new int[] {320, scaleDimension(model.getWidth(), model.getHeight(), 320)};
    
    
                    String largeImagePath = scaleAndSave(file, largeDimensions[0], largeDimensions[1], imageId, largeFileName,
                            exifRotation);
                    String mediumImagePath = scaleAndSave(file, mediumDimensions[0], mediumDimensions[1], imageId, mediumFileName,
                            exifRotation);
                    String smallImagePath = scaleAndSave(file, smallDimensions[0], smallDimensions[1], imageId, smallFileName,
                            exifRotation);
    
                    largeModel = withRotatedPath(model, exifRotation, largeImagePath);
                    mediumModel = withRotatedPath(model, exifRotation, mediumImagePath);
                    smallModel = withRotatedPath(model, exifRotation, smallImagePath);
    
                    Log.d("SCALING", "Scaled: " + (i + 1) + " of " + images.size());
                } else {
                    largeModel = withRotatedPath(model, model.getExifRotation(),
                            findCachedFileUri(imageId, largeFileName));
                    mediumModel = withRotatedPath(model, model.getExifRotation(),
                            findCachedFileUri(imageId, mediumFileName));
                    smallModel = withRotatedPath(model, model.getExifRotation(),
                            findCachedFileUri(imageId, smallFileName));
    
                    Log.d("SCALING", "Scaled: " + (i + 1) + " of " + images.size());
                }
            
                largeModel.setSize(ImageSize.LARGE);
                mediumModel.setSize(ImageSize.MEDIUM);
                smallModel.setSize(ImageSize.SMALL);
    
                // Each image adds four models in the order small, medium, large, original.
                resultLists.addImages(smallModel, mediumModel, largeModel, model);
    
                // Reports the count done so far, starting at 1, from the worker thread rather than
                // the main thread.
                callback.reportProgress((i + 1));
            }
    
            return resultLists;
        }
        catch (Throwable e) {
            this.error = e;
            return null;
        }
    }
    
    @Override
    protected void onPostExecute(StoredImageLists result) {
        // A null result with a stored error means the run failed; every other result, including
        // partial lists after cancel, is shown.
        if (result == null && error != null)
            callback.onScalingFailed(error);
        else
            callback.showScalingResult(result, shouldNotify);
    
        super.onPostExecute(result);
    }
    
    /**
     * Here filename is the image id (the folder) and name is the size-prefixed file name. If the
     * save fails, the error is rethrown and ends the run.
     */
    private String scaleAndSave(File file, int width, int height, String filename, String name, int orientation) {
        String imagePath;
        // The bitmap is decoded at a power-of-two reduction close to the target, not at the exact
        // target size.
        Bitmap bitmap = decodeScaledBitmap(file.getAbsolutePath(), width, height);
        try {
            imagePath = storage.saveImage(bitmap, filename, name, orientation);
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            // Wrapping the IOException lets it leave the method; the catch in doInBackground turns
            // it into onScalingFailed.
            throw new RuntimeException(e);
        }
        
        return imagePath;
    }
    
    /**
     * The copy keeps the original width, height and control id, so only the path and the rotation
     * differ from the source model.
     */
    private StoredImageModel withRotatedPath(StoredImageModel model, int exifOrientation, String imagePath) {
        return new StoredImageModel(imagePath, model.getWidth(), model.getHeight(),
                exifToDegrees(exifOrientation), model.getControlId());
    }
    
    /**
     * Returns target times height divided by width, truncated: 640 * 3000 / 4000 = 480.
     */
    private int scaleDimension(int original, int queriedDim, int targetDimension) {
        return (targetDimension * queriedDim) / original;
    }
    
    private Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds, so no pixels are allocated before the sample
        // size is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
    
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
    
        return BitmapFactory.decodeFile(path, options);
    }
    
    private int calculateSampleSize(BitmapFactory.Options options,
                                    int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
    
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
        
            // Doubles the factor while both halved dimensions stay at least as large as requested.
            // For 4000x3000 asked as 640x480, the halves are 2000x1500: factor 2 passes, 4 passes,
            // and at 8 the width 250 is too small, so 4 is used, giving 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    
    /**
     * Public so callers can check whether an image id already has scaled copies.
     */
    public boolean hasCachedFiles(String filename) {
        File folder = storage.getFile(filename);
        String[] files = folder.list();
        return files != null && files.length > 0;
    }
    
    /**
     * Matches a file name without its extension against the size-prefixed name, such as medium_
     * plus the id.
     */
    private String findCachedFileUri(String id, String size) {
        File folder = storage.getFile(id);
        String [] fileList = folder.list();
        for (int i = 0; i < fileList.length; i++) {
            String name = FilenameUtils.removeExtension(fileList[i]);
            if (size.equals(name)){
                return "file://" + folder.listFiles()[i].getAbsolutePath();
            }
        }
        // An empty string is returned when no file matches.
        return "";
    }
    
    private int getExifOrientation(String path) {
        // Stays 0 when the file cannot be read; a missing tag gives ORIENTATION_UNDEFINED, which
        // is also 0, so both map to 0 degrees.
        int orientation = 0;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }
    
    /**
     * Turns EXIF orientation values into clockwise degrees as the EXIF standard defines them: 6 is
     * 90, 8 is 270 and 3 is 180; mirrored and unknown values give 0.
     */
    private int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case 6:
                return 90;
            case 8:
                return 270;
            case 3:
                return 180;
                default:
                    return 0;
        }
    }

    /**
     * Checked only before each image starts, so the image in progress still finishes and lands in
     * the result.
     */
    public void cancel() {
        this.cancelled = true;
    }
}
