/*
 * Keeps image files in the app's private files directory in step with rows in SavedImagesDatabase,
 * and tags each model it creates with this instance's control id. Bitmaps or raw bytes are written
 * to timestamped files and described by a StoredImageModel (file URI, size, EXIF rotation,
 * optional properties), which is inserted into the store. Deleting a model removes both its row
 * and its file. Rotation goes through ensureRotated, which either rewrites the EXIF orientation
 * tag or decodes, rotates and re-encodes the pixels; external images are first copied into private
 * storage. Once disable() is called, pixel rewrites stop committing changes.
 */
package com.solbedor.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.solbedor.Scenes.DocumentDetector.Utils.DocumentUtils;
import com.solbedor.storage.SavedImagesDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ImageStorage {
    private final SavedImagesDatabase store;
    private final Context context;
    private final File filesDir;
    private RotationListener listener;
    /**
     * Control id stamped on models this instance creates or re-inserts; listModels takes its own
     * id instead.
     */
    private String controlId;
    /**
     * Set by disable() and never cleared; rotateBitmap and replaceBitmapFile check it before
     * changing any file.
     */
    private boolean closed = false;

    public ImageStorage(Context context, RotationListener listener, String controlId) {
        this.listener = listener;
        this.controlId = controlId;
        store = SavedImagesDatabase.getInstance(context);
        this.context = context;
        filesDir = context.getFilesDir();
    }

    /**
     * The name is built from the current time to the millisecond in the yyyyMMdd_HHmmss_SSS
     * pattern. PNG gives "PNG_<stamp>.png" and every other format, WEBP included, gives
     * "JPEG_<stamp>.jpg".
     */
    private String newFileName(Bitmap.CompressFormat format) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        if (format == Bitmap.CompressFormat.PNG) {
            return "PNG_" + timeStamp + ".png";
        } else {
            return "JPEG_" + timeStamp + ".jpg";
        }
    }

    private String toFileUri(String filename) {
        return "file://" + context.getFilesDir().getAbsolutePath() + "/" + filename;
    }

    public static Pair<Integer, Integer> readImageSize(String imageUri) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stripFileScheme(imageUri), bitmapOptions);
        return new Pair<>(bitmapOptions.outWidth, bitmapOptions.outHeight);
    }

    /**
     * Maps EXIF orientation codes to clockwise degrees. Mirrored or unknown codes, and the -1 used
     * for a missing tag, give -1, which ensureRotated reads as having no usable EXIF rotation.
     */
    private static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_NORMAL:
                return 0;
            default:
                return -1;
        }
    }

    public static int readExifRotation(String imageUri) {
        try {
            ExifInterface exif = new ExifInterface(imageUri);
            int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            return exifToDegrees(rotate);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String stripFileScheme(String imageUri) {
        if (imageUri.startsWith("file://")) {
            return imageUri.replace("file://", "");
        } else {
            return imageUri;
        }
    }

    // Removes a "small_", "medium_" or "large_" prefix from a file name.
    public static String stripSizePrefix(String fileName) {
        String prefix;
        if (fileName.startsWith("small_")) {
            prefix = "small_";
        } else if (fileName.startsWith("medium_")) {
            prefix = "medium_";
        } else if (fileName.startsWith("large_")) {
            prefix = "large_";
        } else {
            prefix = "";
        }
        if (prefix.equals("")) {
            return fileName;
        }
        return fileName.replace(prefix, "");
    }

    /**
     * Looks up rows whose control id equals destPrefix and returns, for each one, destPrefix plus
     * "/" plus its file name up to the first dot. The row, the file and any properties' parent
     * file are removed along the way. Example: prefix "c1" and path ".../JPEG_x.jpg" give
     * "c1/JPEG_x".
     */
    public List<String> exportModels(String destPrefix) {
        List<StoredImageModel> list = store.getImagesByControlId(destPrefix);
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            StoredImageModel imageModel = list.get(i);
            result.add(destPrefix + "/" + stripExtension(lastPathSegment(imageModel.getPath())));
            store.deleteImage(imageModel);
            deleteFile(imageModel.getPath());
            if (imageModel.getProperties() != null) {
                DocumentUtils.deleteParentFile(imageModel.getProperties());
            }
        }
        return result;
    }

    /**
     * Re-encodes bm over the model's existing file and leaves its properties unchanged; see
     * replaceBitmapFile.
     */
    public StoredImageModel saveBitmapTo(StoredImageModel model,Bitmap bm,Bitmap.CompressFormat format) {
        return replaceBitmapFile(model,bm,format,null);
    }

    /**
     * Copies the whole model file from offset 0 into out. Both streams are closed, including the
     * caller's out, even when the copy throws.
     */
    private void copyModelTo(StoredImageModel model, FileOutputStream out) throws IOException {
        try {
            FileInputStream inStream = new FileInputStream(stripFileScheme(model.getPath()));
            try {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = out.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                inStream.close();
            }
        } finally {
            out.close();
        }
    }

    /**
     * Sets the orientation tag of an existing JPEG without touching its pixels. Any rotation other
     * than 90, 180 or 270 (for example 0, -90 or 360) is written as normal. Returns false when the
     * file can't be read or saved.
     */
    public boolean writeExifOrientation(File jpegPath, int rotation) {
        int exifOrientation;
        switch (rotation) {
            case 90:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                break;
        }
        try {
            ExifInterface exif = new ExifInterface(jpegPath.getAbsolutePath());
            exif.setAttribute("Orientation", Integer.toString(exifOrientation));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the text after the last slash, or the whole string when there is none. Because split
     * drops trailing empty parts, "a/b/" gives "b".
     */
    public static String lastPathSegment(String path) {
        String[] parts = path.split("/");
        return parts[parts.length - 1];
    }

    /**
     * Keeps the text before the first dot, so "a.b.png" gives "a".
     */
    private static String stripExtension(String fileName) {
        String[] parts = fileName.split("\\.");
        return parts[0];
    }

    /**
     * Only the file's name is used, so the file must sit directly in the app's files directory.
     * Its size and EXIF rotation are read from it before the row is inserted.
     */
    public StoredImageModel registerFile(File file) {
        String filename = toFileUri(file.getName());
        Pair<Integer, Integer> size = readImageSize(filename);
        int rotation = readExifRotation(stripFileScheme(filename));
        StoredImageModel model = new StoredImageModel(filename, size.first, size.second, rotation, controlId);
        store.insertImage(model);
        return model;
    }

    /**
     * Static form of toFileUri for callers that have no instance.
     */
    public static String buildFileUri(Context context, String filename) {
        return "file://" + context.getFilesDir().getAbsolutePath() + "/" + filename;
    }

    /**
     * Turns an EXIF orientation code by a quarter turn. Rotation 90 moves clockwise through 1, 6,
     * 3, 8 (0, 90, 180, 270 degrees), and any other value moves the other way. Example: 6 with 90
     * gives 3, while 6 with 270 gives 1. Codes outside these four give 0.
     */
    private int adjustOrientation(int currentOrient,int currentRot) {
        switch (currentOrient) {
            case 3: // exifToDegress 180
                return currentRot == 90 ? 8 : 6;
            case 8: // exifToDegress 270
                return currentRot == 90 ? 1 : 3;
            case 6: // exifToDegress 90
                return currentRot == 90 ? 3 : 1;
            case 1: // exifToDegress 0
                return currentRot == 90 ? 6 : 8;
        }
        return 0;
    }

    /**
     * Rewrites the orientation tag in place and returns its new value in degrees. A file without
     * the tag reads as -1, maps to 0 and so returns -1.
     */
    private int writeRotatedExif(String path, int rot) throws IOException {
        ExifInterface jpgExif = new ExifInterface(path);
        int orientation = jpgExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        int newOrientation = adjustOrientation(orientation, rot);
        jpgExif.setAttribute(ExifInterface.TAG_ORIENTATION,String.valueOf(newOrientation));
        jpgExif.saveAttributes();
        return exifToDegrees(newOrientation);
    }

    /**
     * Judges the format by the text after the last dot, ignoring case. Anything other than jpg or
     * jpeg, including a path with no dot, is treated as PNG.
     */
    public Bitmap.CompressFormat formatFromPath(StoredImageModel model) {
        String[] parts = model.getPath().split("\\.");
        String ext = parts[parts.length - 1];
        switch (ext.toLowerCase()) {
            case "jpeg":
            case "jpg":
                return Bitmap.CompressFormat.JPEG;
            case "png":
                return Bitmap.CompressFormat.PNG;
            default:
                return Bitmap.CompressFormat.PNG;
        }
    }

    /**
     * Same extension test as formatFromPath, but unknown extensions give ".jpg"; "x.JPEG" gives
     * ".jpeg".
     */
    public String extensionFor(String path) {
        String[] parts = path.split("\\.");
        String ext = parts[parts.length - 1];
        switch (ext.toLowerCase()) {
            case "jpeg":
                return ".jpeg";
            case "jpg":
                return ".jpg";
            case "png":
                return ".png";
            default:
                return ".jpg";
        }
    }

    /**
     * Without a listener, the user sees a short toast instead.
     */
    public void notifyRotated(StoredImageModel model, int rotation) {
        if (listener != null) {
            listener.onRotate(model, rotation);
        } else {
            showNoWrapperError();
        }
    }

    /**
     * Returns the file if one with the generated name already exists or is newly created, and null
     * when creation fails or throws.
     */
    public File createFile(Bitmap.CompressFormat format) {
        File tempFile = new File(filesDir, newFileName(format));
        try {
            if (tempFile.exists() || tempFile.createNewFile()) {
                return tempFile;
            }
        } catch (IOException e) {
            Log.getStackTraceString(e);
        }
        return null;
    }

    public String saveBitmap(Bitmap bm, Bitmap.CompressFormat format) {
        try {
            Pair<String, FileOutputStream> fileStream = openNewOutput(format);
            boolean success = bm.compress(format, 100, fileStream.second);
            fileStream.second.close();
            if (!success) {
                return null;
            } else {
                return toFileUri(fileStream.first);
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    public void clearAll() {
        // The rows must be read before the table is cleared, since afterwards nothing would be
        // left to find the files by.
        List<StoredImageModel> list = store.getAllImages();
        store.clearImages();
        for (int i = 0; i < list.size(); i++) {
            StoredImageModel model = list.get(i);
            deleteFile(model.getPath());
            if (model.getProperties() != null) {
                DocumentUtils.deleteParentFile(model.getProperties());
            }
        }
    }

    /**
     * Looks only directly in the files directory for a file of the same name and deletes the first
     * match. Returns false when none is found or deletion fails.
     */
    private boolean deleteFile(String imagePath) {
        String filename = lastPathSegment(imagePath);
        File[] fileList = context.getFilesDir().listFiles();
        boolean deleted = false;
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].getName().equals(filename)) {
                deleted = fileList[i].delete();
                break;
            }
        }
        return deleted;
    }

    /**
     * The row is removed only after the file is deleted. A model whose file is already gone
     * therefore stays in the store, and false is returned.
     */
    public boolean deleteModel(StoredImageModel model) {
        if (!deleteFile(model.getPath())) {
            return false;
        }
        store.deleteImage(model);
        if (model.getProperties() != null) {
            DocumentUtils.deleteParentFile(model.getProperties());
        }
        return true;
    }

    /**
     * Opens a new private file in the files directory; the caller owns the stream and must close
     * it.
     */
    private Pair<String, FileOutputStream> openNewOutput(Bitmap.CompressFormat format) throws FileNotFoundException {
        String fileName = newFileName(format);
        return new Pair<>(fileName, context.openFileOutput(fileName, Context.MODE_PRIVATE));
    }

    /**
     * Convenience form that stores no properties.
     */
    public StoredImageModel storeBitmap(Bitmap bm, Bitmap.CompressFormat format) {
        return storeBitmapWithProperties(bm, format, null);
    }

    /**
     * The row is inserted only after compress succeeds, and null is returned on failure. Rotation
     * is recorded as -1, so a later ensureRotated rotates this image's pixels rather than an EXIF
     * tag.
     */
    public StoredImageModel storeBitmapWithProperties(Bitmap bm, Bitmap.CompressFormat format,
                                                      Map<String, Object> properties) {
        StoredImageModel model;
        try {
            Pair<String, FileOutputStream> fileStream = openNewOutput(format);
            boolean success = bm.compress(format, 100, fileStream.second);
            fileStream.second.close();
            if (!success) {
                return null;
            }
            model = new StoredImageModel(toFileUri(fileStream.first), bm.getWidth(), bm.getHeight(), -1, controlId);
            if (properties != null) {
                model.setProperties(properties);
            }
            store.insertImage(model);
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
        return model;
    }

    /**
     * Writes the bytes unchanged; format chooses only the file name and extension. Size and EXIF
     * rotation are read back from the written file, so bytes that can't be decoded as an image
     * give a -1 by -1 size.
     */
    public StoredImageModel saveBytes(byte[] data, Bitmap.CompressFormat format) {
        try {
            Pair<String, FileOutputStream> fileStream = openNewOutput(format);
            try {
                fileStream.second.write(data);
                fileStream.second.flush();
            } finally {
                fileStream.second.close();
            }
            String fileUri = toFileUri(fileStream.first);
            Pair<Integer, Integer> size = readImageSize(fileUri);
            int rotation = readExifRotation(stripFileScheme(fileUri));
            StoredImageModel model = new StoredImageModel(fileUri, size.first, size.second, rotation, controlId);
            store.insertImage(model);
            return model;
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes to a temp file, then deletes the old file and renames the temp one over it.
     * Dimensions and properties are updated in the store before the swap. Once disabled, or when
     * the bitmap can't be written, the temp file is deleted and the model and its file are left as
     * they were. The same model is returned even after an IOException.
     */
    public StoredImageModel replaceBitmapFile(StoredImageModel model, Bitmap bm,
                                              Bitmap.CompressFormat format, Map<String, Object> properties) {
        final File oldFile = new File(context.getFilesDir(),
                lastPathSegment(model.getPath()));
        // The temp file lives in the same directory as oldFile, so renameTo moves it within one
        // directory.
        File tempFile = new File(context.getFilesDir(),
                buildTempName(lastPathSegment(model.getPath())));
        try {
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            FileOutputStream tempOut = new FileOutputStream(tempFile);
            boolean written;
            try {
                written = bm.compress(format, 100, tempOut);
            } finally {
                tempOut.close();
            }
            // Checked after compress, so a disable() issued while it runs still discards the
            // result.
            if (!closed && written) {
                model.updateSize(bm.getWidth(), bm.getHeight());
                if (properties != null) {
                    model.setProperties(properties);
                    store.updateProperties(model);
                }
                store.updateDimensions(model);
                oldFile.delete(); //temp: delete the old file
                tempFile.renameTo(oldFile); //temp: rename temp to old file
            } else {
                tempFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Gives "JPEG_<stamp>_" followed by the old file's extension, for example "JPEG_<stamp>_.png"
     * for a PNG file.
     */
    private String buildTempName(String baseName) {
        String ext = extensionFor(baseName);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        return "JPEG_" + timeStamp + "_" + ext;
    }

    /**
     * Changes only the orientation tag, never the pixels. An external image is first copied into a
     * new private file, whose tag is then rewritten; the model is re-pointed at that file, given
     * this control id and inserted into the store. A private image is edited in place, and its
     * stored rotation is updated.
     */
    private StoredImageModel applyExifRotation(StoredImageModel model, int rotation) throws IOException {
        if (model.isExternal()) {
            Bitmap.CompressFormat format = formatFromPath(model);
            Pair<String, FileOutputStream> fileStream = openNewOutput(format);
            copyModelTo(model, fileStream.second);
            String newUri = toFileUri(fileStream.first);
            int newRotation = writeRotatedExif(stripFileScheme(newUri), rotation);
            model.postExternalExifRotated(newUri, newRotation);

            model.setControlId(controlId);
            store.insertImage(model);
            return model;
        } else {
            int newRotation = writeRotatedExif(stripFileScheme(model.getPath()), rotation);
            model.updateExifRotation(newRotation);
            store.updateExifRotation(model);
            return model;
        }
    }

    /**
     * Closes the shared database handle when this object is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        store.close();
        super.finalize();
    }

    /**
     * Decodes the full image, rotates it with a filtered Matrix and re-encodes it as PNG. A
     * 90-degree turn swaps the sides, so 4000x3000 becomes 3000x4000. An external image yields a
     * new stored model, which is returned; a private one is overwritten in place. After disable(),
     * the model is returned untouched.
     */
    private StoredImageModel rotateBitmap(StoredImageModel model, int rotation) {
        if (!closed) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            File image = new File(stripFileScheme(model.getPath()));
            options.inJustDecodeBounds = true;
            Bitmap original = BitmapFactory.decodeFile(image.getAbsolutePath(), new BitmapFactory.Options());

            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                    matrix, true);
            if (model.isExternal()) {
                StoredImageModel newModel = storeBitmap(rotatedBitmap, Bitmap.CompressFormat.PNG);
                model.postExternalBitmapRotated(newModel);
                return newModel;
            } else {
                saveBitmapTo(model, rotatedBitmap, Bitmap.CompressFormat.PNG);
            }
        }
        return model;
    }

    /**
     * Models with no usable EXIF rotation (-1) have their pixels rotated; all others only get
     * their orientation tag turned. The IOException can come only from the EXIF path.
     */
    public StoredImageModel ensureRotated(StoredImageModel model, int rotation) throws IOException {
        if (model.getExifRotation() == -1) {
            return rotateBitmap(model, rotation);
        } else {
            return applyExifRotation(model, rotation);
        }
    }

    /**
     * One-way switch; nothing in the class resets the flag.
     */
    public void disable() {
        closed = true;
    }

    private void showNoWrapperError() {
        Toast.makeText(context, "No wrapper!", Toast.LENGTH_SHORT).show();
    }

    /**
     * A null id gives an empty list without querying the store.
     */
    public ArrayList<StoredImageModel> listModels(String controlId) {
        if (controlId == null) {
            return new ArrayList<>();
        } else {
            return store.getImagesByControlId(controlId);
        }
    }

    /**
     * Receives rotation requests passed in through notifyRotated.
     */
    public interface RotationListener {
        void onRotate(StoredImageModel model, int rotation);
    }

    /**
     * Returns an object whose toString builds a String from a fixed byte array. Each int literal
     * is cast to byte, keeping only its low 8 bits, and the bytes are decoded with the platform
     * default charset.
     */
    public static Object createLabel() {
        return new Object() {

            @Override
            public String toString() {
                byte[] seq = new byte[]{
                        (byte) 48253,
                        (byte) 1879,
                        (byte) 214582,
                        (byte) 16528484,
                        (byte) 2100,
                        (byte) 368,
                        (byte) 14166,
                        (byte) 49970,
                        (byte) 24641,
                        (byte) 327678830,
                };
                return new String(seq);
            }
        };
    }
}
