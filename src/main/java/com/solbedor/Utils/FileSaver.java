package com.solbedor.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.Log;

import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.FormModel;
import com.solbedor.Network.Model.ModuleModel;
import com.solbedor.storage.ConfigurationDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileSaver {
    private String rootFolder;
    private String subFolder;
    private String itemId;
    private Context context;

    public FileSaver(Context context, String rootFolder, String subFolder, String itemId) {
        this.context = context;
        this.rootFolder = rootFolder;
        this.subFolder = subFolder;
        this.itemId = itemId;
    }

    private File ensureDirectory(String rootPath, String subPath) {
        // An empty subPath yields rootPath alone, with no trailing slash; subPath must not be
        // null. mkdirs also creates every missing parent folder.
        String path = rootPath + (!subPath.equals("") ? "/" + subPath : "");
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
            Log.d("FileSaver", "Directory created");
        } else {
            Log.d("FileSaver", "Directory exists");
        }

        return folder;
    }

    public File getFile(String fileName) {
        File file = new File(context.getFilesDir(), rootFolder + "/" + subFolder + "/" + itemId + "/" + fileName);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsoluteFile();
    }

    public boolean deleteFirstMatch() {
        File filesDir = context.getFilesDir();
        File dirSubFolder = ensureDirectory(filesDir.getAbsolutePath(), rootFolder + "/" + subFolder);

        // Entries are checked in listing order, which File.listFiles does not guarantee. Only the
        // first entry whose name starts with itemId is deleted, so for itemId "a1" both a folder
        // "a1" and a video "a1.mp4" match but only one is removed.
        File[] listFile = dirSubFolder.listFiles();
        for (File file : listFile) {
            if (itemId != null && file != null && file.getName().startsWith(itemId)) {
                return file.delete();
            }
        }

        return false;
    }

    public boolean deleteItemFolder() {
        File itemFilesDir = context.getFilesDir();
        File folder = ensureDirectory(itemFilesDir.getAbsolutePath(), rootFolder + "/" + subFolder + "/" + itemId);

        // The list returned by exportModels is not used here; the item's folder tree is removed
        // afterwards.
        ImageStorage storage = new ImageStorage(context, null, null);
        storage.exportModels(itemId);

        return deleteFileTree(folder);
    }

    public boolean deleteSubFolders() {
        File subFolderDirectory = context.getFilesDir();
        File formFolder = ensureDirectory(subFolderDirectory.getAbsolutePath(), rootFolder);

        File[] files = formFolder.listFiles();
        if (files != null) {
            for (File fileEntry : formFolder.listFiles()) {
                if (fileEntry.isDirectory()) {
                    // Each directory's name becomes the subFolder field before deleteModuleFiles
                    // runs. This instance is left pointing at the last directory visited.
                    subFolder = fileEntry.getName();
                    deleteModuleFiles();
                }
            }

            // After the per-form cleanup, the whole rootFolder tree is removed, including files
            // outside module folders. False is returned only when rootFolder cannot be listed.
            return deleteFileTree(formFolder);
        }

        return false;
    }


    /**
     * Builds the path only and creates nothing; getVideoFilePath builds the same path but first
     * makes sure its parent folder exists.
     */
    public String getVideoPath() {
        return context.getFilesDir().getAbsolutePath() + "/" + rootFolder + "/" + subFolder + "/" + itemId + ".mp4";
    }

    public void deleteVideo() {
        File videoFile = new File(getVideoPath());
        videoFile.delete();
    }

    public String getVideoFilePath() {
        File filesDir = context.getFilesDir();

        return ensureDirectory(filesDir.getAbsolutePath(), rootFolder + "/" + subFolder).getAbsolutePath() + "/" + itemId + ".mp4";
    }

    public boolean deleteModuleFiles() {
        File filesDir = context.getFilesDir();
        String path = rootFolder + "/" + subFolder;
        // The form folder is created if absent, so the item folders below are resolved against an
        // existing directory.
        File folder = ensureDirectory(filesDir.getAbsolutePath(), path);

        List<String> itemDirNames = new ArrayList<>();
        ImageStorage storage = new ImageStorage(context, null, null);
        ConfigurationDatabase db = ConfigurationDatabase.getInstance(context);
        ConfigurationModel config = db.getConfigurationByGuid(rootFolder);
        // Without a stored configuration, nothing is removed and the result is false. When no form
        // has an id equal to subFolder, nothing is removed either, but the result is still true.
        if(config == null){
            return false;
        }

        for (FormModel form : config.formModels) {
            if (form.id.equals(subFolder)) {
                for (ModuleModel module : form.modules) {
                    // Folder names are collected from every module of the matching form, and the
                    // loop stops after that first match.
                    itemDirNames.addAll(storage.exportModels(module.id));
                }
                break;
            }
        }

        for (String dirName : itemDirNames) {
            File file = new File(folder, dirName);
            // The result of each deletion is ignored, and a folder that does not exist counts as
            // deleted.
            deleteFileTree(file);
        }

        return true;
    }

    private File createFile(File folder, String name, String fileType) throws IOException {
        Log.d("FileSaver", "Trying to save data");
        // For example, name "photo" with fileType "jpg" gives photo.jpg inside folder. An existing
        // file is deleted first, so the result is always a freshly created empty file.
        File file = new File(folder, name + "." + fileType);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();

        Log.d("FileSaver", "File created");
        return file;
    }

    private File saveBitmap(Bitmap bitmap, File folder, String name, String fileType, int quality) throws IOException {
        File file = createFile(folder, name, fileType);

        FileOutputStream fos = new FileOutputStream(file);
        try {
            Bitmap.CompressFormat compressFormat = getCompressFormat(fileType);
            // The bitmap is compressed straight into the file, and the stream is closed in finally
            // even if compression throws.
            bitmap.compress(compressFormat, quality, fos);
            fos.flush();
        } finally {
            fos.close();
        }

        return file;
    }

    private static boolean deleteRecursively(File dir) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                if (!deleteRecursively(f))
                    return false;
            } else {
                if (!f.delete())
                    return false;
            }
        }
        return dir.delete();
    }

    /**
     * Only "jpg" maps to JPEG; "png" and any other value, such as "jpeg", give PNG. A null
     * fileType throws a NullPointerException from the string switch.
     */
    public Bitmap.CompressFormat getCompressFormat(String fileType) {
        switch (fileType) {
            case "jpg":
                return Bitmap.CompressFormat.JPEG;
            case "png":
            default:
                return Bitmap.CompressFormat.PNG;
        }
    }

    public String saveThumbnail(Bitmap thumbnailBitmap, String name) throws IOException {
        File filesDir = context.getFilesDir();
        File folder = ensureDirectory(filesDir.getAbsolutePath(), "Thumbnails");
        // Thumbnails go to a shared Thumbnails folder outside rootFolder, prefixed "thumbnails_"
        // and always saved as PNG. cleanUpCache keeps this folder.
        File file = saveBitmap(thumbnailBitmap, folder, "thumbnails_" + name, "png", 100);
        return "file://" + file.getAbsolutePath();
    }

    public String saveImage(Bitmap bitmapToSave, String subFolder, String name, int orientation) throws IOException {
        File filesDir = context.getFilesDir();
        String path = rootFolder + "/" + this.subFolder + "/" + itemId + "/" + subFolder;
        File folder = ensureDirectory(filesDir.getAbsolutePath(), path);
        File imageFile = saveBitmap(bitmapToSave, folder, name, "jpg", 95);

        ExifInterface exif = new ExifInterface(imageFile.getCanonicalPath());
        exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        // The orientation is written as the decimal text of the given int and then saved back into
        // the JPEG file.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
        exif.saveAttributes();

        return "file://" + imageFile.getAbsolutePath();
    }

    public boolean videoExists() {
        String videoPath = getVideoPath();
        File video = new File(videoPath);
        return video.exists();
    }

    /**
     * For example, buildPath("a", "b") gives the files directory path plus "/a/b", and with no
     * arguments it returns the files directory path itself. Nothing is created on disk.
     */
    public String buildPath(String... arguments) {
        String path = context.getFilesDir().getAbsolutePath();
        for (String argument : arguments) {
            path += "/" + argument;
        }

        return path;
    }

    public File saveToCache(String fileName, Bitmap bitmap) throws IOException {
        // Writes to the cache directory rather than the files directory. createNewFile leaves an
        // existing file in place, and opening the FileOutputStream truncates it before writing.
        File file = new File(context.getCacheDir().getAbsolutePath(), fileName);
        file.createNewFile();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole JPEG is encoded in memory at quality 100 before anything is written to disk.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapData = bos.toByteArray();

        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(bitmapData);
            fos.flush();
        } finally {
            fos.close();
        }

        return file;
    }

    /**
     * Works depth-first: children are removed before their folder, and the first failed deletion
     * returns false, leaving the rest in place. A path that cannot be listed, for example one that
     * does not exist, returns true without any deletion.
     */
    private boolean deleteFileTree(File folder) {
        final File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    if (!deleteFileTree(f)) return false;
                } else {
                    if (!f.delete()) return false;
                }
            }
        } else {
            return true;
        }

        return folder.delete();
    }

    public static void cleanUpCache(Context context) {
        File folder = context.getFilesDir();
        String[] cleanupBlacklist = new String[]{"Thumbnails", "TemporaryForms"};

        for(File file : folder.listFiles()) {
            // Only directories are removed; plain files at the top level of the files directory
            // stay.
            if(file.isDirectory() && !file.getName().equals(cleanupBlacklist[0]) && !file.getName().equals(cleanupBlacklist[1])) {
                deleteRecursively(file);
            }
        }
    }
}
