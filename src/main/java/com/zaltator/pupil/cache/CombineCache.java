/*
 * Chains several image caches into one Volley ImageCache, looked up from highest to lowest
 * mPriority. By default it holds a MemoryCache and a LocalFileCache that works at 100 dp size. On
 * a read hit, the bitmap is copied back into the caches that missed earlier in that same lookup.
 * mNullCacheList carries those misses from getBitmap to putPriorityBitmap, so one lookup must
 * finish before the next begins.
 */
package com.zaltator.pupil.cache;

import android.graphics.Bitmap;

import com.zaltator.pupil.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CombineCache extends BaseImageCache {
	private Map<String, BaseImageCache> mCacheMap;// 所有缓存的组合
	private List<BaseImageCache> mCacheList;
	private List<BaseImageCache> mNullCacheList;

	public CombineCache() {
		super();
		mCacheMap = new HashMap<String, BaseImageCache>();
		mCacheList = new ArrayList<BaseImageCache>();
		mNullCacheList = new ArrayList<BaseImageCache>();
		addCache(new MemoryCache());
		addCache(new LocalFileCache(Bitmap.Config.RGB_565,
				DisplayUtils.dp2Px(100), DisplayUtils.dp2Px(100)));
	}

	public void addCache(BaseImageCache cacheImage) {
		// The map key is the simple class name, so a second cache of the same class replaces the
		// map entry, but both instances stay in the list.
		mCacheMap.put(cacheImage.getClass().getSimpleName(), cacheImage);
		mCacheList.add(cacheImage);
		// Sorts by descending mPriority, so MemoryCache (Integer.MAX_VALUE) is consulted ahead of
		// caches with a lower priority.
		Collections.sort(mCacheList, new Comparator<BaseImageCache>() {

			@Override
			public int compare(BaseImageCache lhs, BaseImageCache rhs) {
				return lhs.mPriority > rhs.mPriority ? -1 : 1;
			}
		});
	}

	@Override
	public void clear() {
		for (BaseImageCache cacheImage : mCacheList) {
			cacheImage.clear();
		}
	}
	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bim = null;
		// 只记录本次查找中未命中的cache
		mNullCacheList.clear();
		// Example: MemoryCache misses and LocalFileCache hits, so the bitmap is written into
		// MemoryCache and the next read is served from memory. If every cache misses, null is
		// returned.
		for (BaseImageCache cacheImage : mCacheList) {
			bim = cacheImage.getBitmap(url);
			if (null != bim) {
				// 命中后，把缓存图补存到之前未命中的、优先级更高的cache中
				putPriorityBitmap(url, bim);
				break;
			}
			mNullCacheList.add(cacheImage);
		}
		return bim;
	}

	/**
	 * 设置优先级更高的cache中的缓存的
	 * 
	 * @param url
	 * @param bitmap
	 */
	private void putPriorityBitmap(String url, Bitmap bitmap) {
		for (BaseImageCache cacheImage : mNullCacheList) {
			// 每个缓存可以添加过滤条件
			if (cacheImage.mBitmapFilter.isFilter()) {
				continue;
			}
			cacheImage.putBitmap(url, bitmap);
		}
		mNullCacheList.clear();
	}

	/**
	 * The map entry is removed by class name, and the list entry by identity; the loop stops at
	 * the first match.
	 */
	public void removeCache(BaseImageCache cacheImage) {
		mCacheMap.remove(cacheImage.getClass().getSimpleName());
		for (BaseImageCache mcache : mCacheList) {
			if (mcache == cacheImage) {
				mCacheList.remove(cacheImage);
				break;
			}
		}
	}

	/**
	 * Only drops the caches from the chain, without emptying them. Afterwards getBitmap returns
	 * null and putBitmap stores nothing until addCache is called again.
	 */
	public void clearCache() {
		mCacheMap.clear();
		mCacheList.clear();
	}
	
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		for (BaseImageCache cacheImage : mCacheList) {
			// 每个缓存可以添加过滤条件
			if (cacheImage.mBitmapFilter.isFilter()) {
				continue;
			}
			cacheImage.putBitmap(url, bitmap);
		}
	}
}
