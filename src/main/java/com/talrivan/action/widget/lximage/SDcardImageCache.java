/*
 * Process-wide LRU memory cache of bitmaps keyed by string, with one shared instance from the
 * synchronized getInstance. Its budget is one eighth of the VM's maximum heap, counted in bitmap
 * bytes.
 */
package com.talrivan.action.widget.lximage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class SDcardImageCache {

	private static SDcardImageCache imageCache = null;

	private LruCache<String, Bitmap> cache;

	private SDcardImageCache() {
		long maxMemory = Runtime.getRuntime().maxMemory();

		// Example: a 256 MB max heap gives a 32 MB budget. sizeOf returns bytes, so this limit is
		// in bytes too.
		int maxSize = (int) (maxMemory / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// A 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized SDcardImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new SDcardImageCache();
		}
		return imageCache;
	}

	public Bitmap put(String key, Bitmap bitmap) {
		// A null key or bitmap is skipped and returns null, the same as having no previous entry.
		if (key == null || bitmap == null) {
			return null;
		}
		return cache.put(key, bitmap);
	}

	public Bitmap get(String key) {
		if(key == null)
			return null;
		
		return cache.get(key);
	}
	
	/**
	 * 清除缓存
	 */
	public void clear(){
		cache.evictAll();
	}

}
