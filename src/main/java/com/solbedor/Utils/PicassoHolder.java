/*
 * Holds one process-wide Picasso instance backed by an ImageMemoryCache that callers can also
 * reach directly. Either getter builds both on first use, and rebuilds both if either is null. The
 * Context of the building call is the one used.
 */
package com.solbedor.Utils;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

public class PicassoHolder {
    private static Picasso picasso;
    private static ImageMemoryCache memoryCache;

    private static Picasso createPicasso(Context context) {
        memoryCache = new ImageMemoryCache(context);
        return new Picasso.Builder(context).listener(new Picasso.Listener() {
            // Load failures are only printed to the log.
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                e.printStackTrace();
            }
        }).memoryCache(memoryCache).build();
    }

    public static ImageMemoryCache getMemoryCache(Context context) {
        if (picasso == null || memoryCache == null) {
            picasso = createPicasso(context);
        }
        return memoryCache;
    }


    public static Picasso getPicasso(Context context) {
        if (picasso == null || memoryCache == null) {
            picasso = createPicasso(context);
        }
        return picasso;
    }

}
