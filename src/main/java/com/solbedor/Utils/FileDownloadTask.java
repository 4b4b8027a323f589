/*
 * Downloads the URLs passed to execute one after another on a background thread. Each one is
 * written to a file in the target directory named by its index, and the listener receives the
 * absolute paths of the files that finished. Progress is published as a percent of the whole
 * batch, both while bytes arrive and after each file. A failing file is deleted and marks the
 * batch as failed, and the loop goes on to the next one. Cancelling stops the loop.
 * prepareDirectory must run before execute so that the directory exists.
 */
package com.solbedor.Utils;

import android.content.Context;
import android.os.AsyncTask;

import com.solbedor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the given URLs into filesDir/<dirName> as <namePrefix>_<i><suffix>, reporting the
 * overall progress in percent.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, ArrayList<String>> {

    public interface DownloadListener {
        void onError(int errorMessage);

        void onComplete(ArrayList<String> filesUri);

        void onNoFiles();

        void onProgress(int currentProgress);
    }

    private final File directory;
    private final String namePrefix;
    private final String suffix;
    private DownloadListener listener;
    /**
     * Written by the background thread and read in onPostExecute, which runs after doInBackground
     * has returned.
     */
    private boolean failed;

    public FileDownloadTask(Context context, String dirName, String namePrefix, String suffix) {
        this.directory = new File(context.getFilesDir(), dirName);
        this.namePrefix = namePrefix;
        this.suffix = suffix;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void prepareDirectory() {
        if (!directory.exists()) directory.mkdirs();
    }

    @Override
    protected ArrayList<String> doInBackground(String... urls) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < urls.length && !isCancelled(); i++) {
            // Names come from the index, so prefix "img" and suffix ".jpg" give img_0.jpg,
            // img_1.jpg, and so on. FileOutputStream truncates any file already there.
            File file = new File(directory, namePrefix + "_" + i + suffix);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[i]).openConnection();
                // Any status outside 200 to 299 becomes an IOException and is handled like every
                // other failure below.
                if (connection.getResponseCode() / 100 != 2) throw new java.io.IOException("HTTP " + connection.getResponseCode());
                long length = connection.getContentLengthLong(), done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1 && !isCancelled()) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Progress within a file is skipped when the length is unknown (-1). With
                        // 4 URLs, halfway through the second one (i = 1) gives (1 + 0.5) * 100 / 4
                        // = 37.
                        if (length > 0) publishProgress((int) ((i + (double) done / length) * 100 / urls.length));
                    }
                }
                // Cancelling breaks out of the read loop with a partial file, which is deleted
                // instead of reported.
                if (isCancelled()) file.delete();
                else paths.add(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                failed = true;
            } finally {
                if (connection != null) connection.disconnect();
            }
            // After each file, whether it succeeded or not, progress moves to that file's end, for
            // example 50 after the second of four.
            publishProgress((i + 1) * 100 / urls.length);
        }
        return paths;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        // AsyncTask calls onCancelled instead of this method after a cancel, so a cancelled batch
        // reaches no listener.
        if (listener == null) return;
        // The error does not end the report. A partly failed batch gets onError and then
        // onComplete with the paths that did download, or onNoFiles if none did.
        if (failed) listener.onError(R.string.file_download_error);
        if (paths.isEmpty()) listener.onNoFiles();
        else listener.onComplete(paths);
    }
}
