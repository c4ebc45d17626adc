/*
 * Keeps bitmaps in an LRU cache in memory, keyed by the MD5 of the URL and sized in bytes.
 */
package com.zaltator.pupil.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.zaltator.pupil.utils.EncryptionUtils;

public class MemoryCache extends BaseImageCache {
	public static final String TAG = "MemoryCache";

	protected LruCache<String, Bitmap> mLruCache;
	
	public MemoryCache() {
		// Uses one eighth of the heap limit; for example, 256 MiB of max memory gives a 32 MiB
		// budget.
		this(0.125f);
		mPriority = Integer.MAX_VALUE;
	}

	public MemoryCache(float percent) {			        
        int cacherMermorySize = (int)((int) Runtime.getRuntime().maxMemory() * percent);
        mLruCache = new LruCache<String, Bitmap>(cacherMermorySize) {

            @Override
            protected int sizeOf(final String key, final Bitmap bitmap) {                
                // Bitmap size in bytes, for example 400 row bytes × 100 rows = 40000, so that it
                // matches the byte-based budget.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
	}

	@Override
	public void clear() {
		if(isCache)
			mLruCache.evictAll();
	}


	@Override
	public Bitmap getBitmap(String url) {
		// Reads ignore isCache; only clear and put check it.
		return mLruCache.get(EncryptionUtils.md5(url));
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if(isCache)
			mLruCache.put(EncryptionUtils.md5(url), bitmap);
	}

}
