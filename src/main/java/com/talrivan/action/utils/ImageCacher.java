/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string. Its budget is one eighth of the
 * maximum heap, counted in bytes.
 */
package com.talrivan.action.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCacher {
    private static ImageCacher imageCache = null;
    private LruCache<String, Bitmap> cache = null;

    private ImageCacher() {
        // maxMemory is in bytes, so sizeOf must also report bytes. A 256 MB heap gives a 32 MB
        // budget.
        cache = new LruCache<String, Bitmap>(
                (int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row stride times height is the bitmap's pixel byte count.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ImageCacher getInstance() {
        if (imageCache == null) {
            imageCache = new ImageCacher();
        }
        return imageCache;
    }


    // 添加缓存图片
    public Bitmap put(String key, Bitmap value) {
        // LruCache rejects null keys and values, so these are ignored here and null is returned.
        // Otherwise the bitmap the key held before, or null, is returned.
        if (key == null || value == null) {
            return null;
        }
        return cache.put(key, value);
    }

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        return cache.get(key);
    }
    public void clear(){
        cache.evictAll();
    }

}
