/*
 * A two-level, in-memory bitmap cache shared through a singleton. The first level is an LruCache
 * that holds strong references and is bounded by total bitmap bytes. The second level is a static,
 * access-ordered map of at most 40 soft references. Bitmaps leaving the first level move into the
 * second. get looks in the first level, then the second, and drops cleared references. A hit in
 * the second level is not moved back into the first.
 */
package com.cn.vallator.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class FeLurCache {

	/**
	 * 1024 * 1024 * 8 is 8,388,608 bytes, the same unit that sizeOf returns.
	 */
	private final int hardCachedSize = 1024 * 1024 * 8;
	private static FeLurCache instance;
	// 硬引用缓存区
	private LruCache<String, Bitmap> sHardBitmapCache;
	private static final int SOFT_CACHE_CAPACITY = 40;// 软引用的容量
	// 软引用缓存区
	private static final LinkedHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = 
			new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true) {
		
		@Override
		public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
			return super.put(key, value);
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
			// Adding a 41st entry removes the eldest, so the map never holds more than 40 entries.
			if (size() > SOFT_CACHE_CAPACITY){
				Log.v("tag", "Soft Reference limit , purge one");
				return true;
			}
			return false;
		}
		
	};

	private FeLurCache(Context context) {
		createBitmapCache();
	}

	private void createBitmapCache() {
		sHardBitmapCache = new LruCache<String, Bitmap>(hardCachedSize) {
		
		/**
		 * 测量Bitmap的大小,必须要重写这个方法,否则这个LruCache机会无限大的向里塞bitmap
		 */
		@Override
		public int sizeOf(String key, Bitmap value) {
			// For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, so it costs 40,000 bytes,
			// and about 209 such bitmaps fit in the 8,388,608-byte limit.
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			// Runs on replacement as well as eviction, so a replaced bitmap also moves to the soft
			// map, under the soft map's own lock as get reads it.
			synchronized (sSoftBitmapCache) {
				sSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
			}
			}
		};
	}

	public static FeLurCache getCache(Context context) {
	if (instance == null) {
		instance = new FeLurCache(context);
	}
	return instance;
	}

	//1.将缓存记录到LruCache中 
	public boolean put(String key, Drawable drawable) { 
		// A null drawable is not cached, and false is returned. Any drawable that is not a
		// BitmapDrawable fails at the cast.
		if (drawable!=null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(key, ((BitmapDrawable)drawable).getBitmap());
			}
			return true;
		}else {
			return false;
		}
	}

	//2.从缓存中读取图片 
	public Drawable get(String key) { 
		Drawable drawable=null; 
		synchronized (sHardBitmapCache) {
			// A hit also marks the entry as recently used in the LruCache.
			final Bitmap bitmap = sHardBitmapCache.get(key);
			if (bitmap != null) {
				drawable = new BitmapDrawable(bitmap);
				return drawable;
			}
		}

		// Try to get from SoftReference cache
		synchronized (sSoftBitmapCache) {
			SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(key);
			if (bitmapReference != null) {
				final Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					// Bitmap found in soft cache
					drawable = new BitmapDrawable(bitmap);
				} else {
					// Soft reference has been Garbage Collected
					Log.v("tag", "soft reference 已经被回收");
					// A cleared reference is removed so it no longer counts toward the 40-entry
					// limit.
					sSoftBitmapCache.remove(key);
				}
			}
		}
		// null when neither level holds a live bitmap for the key.
		return drawable; 
	} 
	
}
