package com.solbedor.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.solbedor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class MediaUriUtils {

    /**
     * Returns null only when no path is found and the Uri's bytes cannot be read.
     */
    public static StoredImageModel loadImageModel(ContentResolver resolver, ImageStorage imageStorage, Uri uri) {
        String filePath = resolveFilePath(resolver, uri);
        if (filePath != null) {
            Pair<Integer, Integer> imageSize = ImageStorage.readImageSize(filePath);
            int rotation = ImageStorage.readExifRotation(ImageStorage.stripFileScheme(filePath));
            return new StoredImageModel(
                    filePath,
                    imageSize.first,
                    imageSize.second,
                    rotation,
                    true
            );
        } else {
            byte[] bytes = readUriBytes(resolver, uri);
            if (bytes == null) {
                return null;
            }

            Bitmap.CompressFormat format;
            String type = resolver.getType(uri);
            // A MIME type containing png is saved as PNG; any other or unknown type is saved as
            // JPEG.
            if (type != null && type.toLowerCase().contains("png")) {
                format = Bitmap.CompressFormat.PNG;
            } else {
                format = Bitmap.CompressFormat.JPEG;
            }

            StoredImageModel model = imageStorage.saveBytes(
                    bytes,
                    format
            );
            return model;
        }
    }

    private static String queryDataPath(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            String column = "_data";
            String[] projection = {column};

            // Any failure, such as a null cursor, a missing _data column or an empty result, is
            // caught and turns into null.
            cursor = resolver.query(uri, projection, null, null,
                    null);
            int column_index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();

            String filePath = cursor.getString(column_index);
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    private static String resolveFilePath(ContentResolver resolver, Uri uri) {
        String dataPath = queryDataPath(resolver, uri);
        if (dataPath == null) {
            return null;
        }

        if (dataPath.startsWith("content://")) {
            dataPath = "file://" + stripContentPrefix(dataPath);
        } else if (!dataPath.startsWith("file://")) {
            dataPath = "file://" + dataPath;
        }

        return dataPath;
    }

    public static void loadImageModels(ContentResolver resolver, ImageStorage imageStorage, LoadCallback<List<StoredImageModel>> callback, Uri... uris) {
        new ImageLoadTask(resolver, imageStorage, callback).execute(uris);
    }

    private static class ImageLoadTask extends AsyncTask<Uri, Void, List<StoredImageModel>> {

        private ContentResolver resolver;
        private ImageStorage imageStore;
        private LoadCallback<List<StoredImageModel>> callback;

        public ImageLoadTask(ContentResolver resolver, ImageStorage imageStore, LoadCallback<List<StoredImageModel>> callback) {
            this.resolver = resolver;
            this.imageStore = imageStore;
            this.callback = callback;
        }

        @Override
        protected List<StoredImageModel> doInBackground(Uri... uris) {
            // One entry per Uri in input order; a Uri that cannot be loaded adds null.
            List<StoredImageModel> list = new ArrayList<>();
            for (Uri u : uris) {
                list.add(loadImageModel(resolver, imageStore, u));
            }

            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts.
            callback.onLoadStart();
        }

        @Override
        protected void onPostExecute(List<StoredImageModel> storedImageModels) {
            super.onPostExecute(storedImageModels);
            // Delivered on the main thread with the full list.
            callback.onLoadResult(storedImageModels);
        }
    }

    public interface LoadCallback<R> {

        public void onLoadStart();

        public void onLoadResult(R result);
    }

    /**
     * Uses the queried path directly; otherwise copies the stream to the provider's video path and
     * returns it, or null if the copy fails.
     */
    public static String resolveVideoPath(ContentResolver resolver, FileSaver provider, Uri uri) {
        String filePath = resolveFilePath(resolver, uri);
        if (filePath != null) {
            return filePath;
        }

        String path = provider.getVideoFilePath();
        if (copyUriToFile(resolver, path, uri)) {
            return path;
        }

        return null;
    }

    public static void resolveVideoPathAsync(ContentResolver resolver, FileSaver provider, LoadCallback<String> callback, Uri uri) {
        new PathResolveTask(resolver, provider, callback).execute(uri);
    }

    private static class PathResolveTask extends AsyncTask<Uri, Void, String> {

        private ContentResolver resolver;
        private FileSaver provider;
        private LoadCallback<String> callback;

        public PathResolveTask(ContentResolver resolver, FileSaver provider, LoadCallback<String> callback) {
            this.resolver = resolver;
            this.provider = provider;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Uri... uris) {
            // Only the first Uri is resolved; resolveVideoPathAsync passes exactly one.
            return resolveVideoPath(resolver, provider, uris[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.onLoadStart();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            callback.onLoadResult(s);
        }
    }

    private static String stripContentPrefix(String filePath) {
        // Drops the provider segments in front of the "storage" part of the path
        filePath = filePath.replace("content://", "");
        String[] split = filePath.split("/");
        for (String s : split) {
            if (filePath.startsWith("storage")) {
                break;
            }

            filePath = filePath.replace(s + "/", "");
        }
        return "/" + filePath;
    }


    private static byte[] readUriBytes(ContentResolver resolver, Uri uri) {
        InputStream inputStream = null;
        // Only Uris with an authority are opened; others give null without logging.
        if (uri != null && uri.getAuthority() != null) {
            try {
                inputStream = resolver.openInputStream(uri);
                // Reads the whole stream into memory; an OutOfMemoryError on a large file is
                // caught and logged, and null is returned.
                byte[] bs = IOUtils.toByteArray(inputStream);
                return bs;
            } catch (IOException | OutOfMemoryError | SecurityException | UnsupportedOperationException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    private static boolean copyUriToFile(ContentResolver resolver, String filePathName, Uri uri) {
        File file = new File(filePathName);
        // An existing file is reused, and FileOutputStream overwrites it from the start.
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    Crashlytics.logException(new RuntimeException("Unable to create file for video with authority. Uri: " + uri.toString()));
                    return false;
                }
            } catch (IOException e) {
                Crashlytics.logException(new RuntimeException("Unable to get video file with authority. Uri: " + uri.toString(), e));
                return false;
            }
        }

        // A Uri with no authority returns false, leaving the created file empty.
        if (uri.getAuthority() != null) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = resolver.openInputStream(uri);
                out = new FileOutputStream(file);

                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns 0 or the end of the stream.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                return true;
            } catch (IOException | NullPointerException e) {
                Crashlytics.logException(new RuntimeException("Unable to get video file with authority. Uri: " + uri.toString(), e));
                e.printStackTrace();
            } finally {
                // NullPointerException is also caught for a stream that was never opened.
                try {
                    in.close();
                    out.close();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    public static MaterialDialog createProgressDialog(Context context) {
        MaterialDialog progressDialog;
        // Indeterminate spinner with the in-progress text; the caller shows and dismisses it.
        progressDialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .progress(true, 0)
                .content(R.string.in_progress)
                .build();

        return progressDialog;
    }
}
