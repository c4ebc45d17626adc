/*
 * Base for image caches used by Volley's ImageLoader, carrying the settings that CombineCache and
 * MemoryCache read: priority, an on/off flag and a write filter.
 */
package com.zaltator.pupil.cache;

import com.android.volley.toolbox.ImageLoader;

 public abstract class BaseImageCache implements ImageLoader.ImageCache{
	 protected boolean isCache = true;
	 protected int mPriority = 1;
	 /**
	  * By default isFilter returns false, so no write is skipped.
	  */
	 public BitmapFilter mBitmapFilter = new BitmapFilter() {

		@Override
		public boolean isFilter() {
			return false;
		}
	};

	protected interface BitmapFilter {
	    boolean isFilter();
	}
	 
	public void setBitmapFilter(BitmapFilter bitmapFilter) {
		this.mBitmapFilter = bitmapFilter;
	}
	 
	public abstract void clear();
}
