package com.solbedor.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.squareup.picasso.Cache;

import java.util.ArrayList;

/**
 * Picasso's memory cache (about a seventh of the app's memory), from which single images can be
 * dropped by a part of their key, e.g. a file name or url.
 */
public class ImageMemoryCache implements Cache {
    private final LruCache<String, Bitmap> cache;

    public ImageMemoryCache(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryMb = manager == null ? 64 : manager.getMemoryClass();
        cache = new LruCache<String, Bitmap>(1024 * 1024 * memoryMb / 7) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void set(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public int maxSize() {
        return cache.maxSize();
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    /** Picasso's keys start with the uri and a line break. */
    @Override
    public void clearKeyUri(String uri) {
        for (String key : new ArrayList<>(cache.snapshot().keySet())) {
            if (key.startsWith(uri + '\n')) cache.remove(key);
        }
    }

    /** Drops every image whose key contains the given part. */
    public void remove(String part) {
        if (part == null) return;
        for (String key : new ArrayList<>(cache.snapshot().keySet())) {
            if (key.contains(part)) cache.remove(key);
        }
    }

    public void invalidate(String uri) {
        if (uri != null) clearKeyUri(uri);
    }
}
