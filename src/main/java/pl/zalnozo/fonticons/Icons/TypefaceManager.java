/*
 * Supplies the two icon typefaces. Each enum constant is tied to a raw font resource and caches
 * the Typeface built from it on first request. Building copies the resource bytes to a temporary
 * file in the app cache directory, creates the Typeface from that file, then deletes the file.
 * Errors are logged and yield null, which is not cached, so the next getTypeface call tries again.
 */
package pl.zalnozo.fonticons.Icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.zalnozo.fonticons.R;

public class TypefaceManager {
    private static final String TAG = "TypefaceManager";

    public enum IconicTypeface {
        FILLED(R.raw.icons_filled),
        NOTFILLED(R.raw.icons_not_filled);

        private final int typefaceResourceId;
        /**
         * Held per constant, so once built, one Typeface per kind is shared across the process.
         */
        private Typeface typeface;

        public Typeface getTypeface(Context context) {
            if (this.typeface == null) {
                this.typeface = TypefaceManager.createTypefaceFromResource(context, this.typefaceResourceId);
            }
            return this.typeface;
        }

        private IconicTypeface(int typefaceResourceId) {
            this.typefaceResourceId = typefaceResourceId;
        }
    }

    // Copies the raw font resource to a temporary cache file and loads the typeface from it.
    private static Typeface createTypefaceFromResource(Context context, int resourceId) {
        InputStream inputStream;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Could not find typface in resources. ", e);
            inputStream = null;
        }
        String str = context.getCacheDir() + "/tmp.raw";
        BufferedOutputStream bufferedOutputStream = null;
        Typeface typeface = null;
        try {
            // The buffer is sized by available(), and the loop copies chunks until read returns 0
            // or -1. If available() reports 0, the buffer is empty, the first read returns 0, and
            // nothing is copied.
            byte[] buffer = new byte[inputStream.available()];
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(str));
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
            // Flushed so every byte is in the file before Typeface.createFromFile reads it.
            bufferedOutputStream.flush();
            typeface = Typeface.createFromFile(str);
            new File(str).delete();
        } catch (IOException e) {
            Log.e(TAG, "Error reading typeface form resources.", e);
        } finally {
            // Both streams are closed whether copying worked or not; a close error is only logged.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing typeface stream.", e);
            }
        }
        return typeface;
    }
}
