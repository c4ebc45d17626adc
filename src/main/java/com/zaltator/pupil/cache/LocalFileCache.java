/*
 * Reads and writes bitmaps keyed by url. The file name is the url's md5 inside the same image
 * directory that ETSCache.getImgCache() uses, so both classes reach the same file for the same
 * key. Writes and clear() run only while the inherited isCache flag is set. Reads first do a pass
 * that only reads the image bounds, then pick a power-of-two sample size before the full decode.
 */
package com.zaltator.pupil.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltator.pupil.utils.EncryptionUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的本地文件缓存 (图片缓存目录下, 文件名为网址的 md5); 读出时按给定的格式和最大尺寸解码.
 */
public class LocalFileCache extends BaseImageCache {
	private static final String LOG_TAG = "LocalFileCache";

	/**
	 * Decode settings for getBitmap: the pixel format, and the limits that the halved size must
	 * still meet before the sample size grows.
	 */
	private final Bitmap.Config mConfig;
	private final int mMaxWidth;
	private final int mMaxHeight;

	public LocalFileCache(Bitmap.Config config, int maxWidth, int maxHeight) {
		mConfig = config;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	private File getFile(String url) {
		return new File(FileDirUtils.getCacheImgDir(), EncryptionUtils.md5(url));
	}

	@Override
	public void clear() {
		if (isCache) {
			FileUtils.deleteFolder(FileDirUtils.getCacheImgDir(), false);
		}
	}

	@Override
	public Bitmap getBitmap(String url) {
		File file = getFile(url);
		if (!file.isFile()) {
			return null;
		}
		// Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = mConfig;
		int sample = 1;
		// The sample doubles while one more halving would still leave both sides at or above the
		// limits. Example: a 2000x1500 image with limits 480x360 goes to 2, then 4 (giving
		// 500x375), and stops because 2000/8 = 250 < 480.
		while (bounds.outWidth / (sample * 2) >= mMaxWidth && bounds.outHeight / (sample * 2) >= mMaxHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (!isCache || bitmap == null) {
			return;
		}
		File file = getFile(url);
		// The parent is the image cache directory, and it is created before the file is opened.
		FileUtils.createFolder(file.getParent());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			FileLogUtils.i(LOG_TAG, "putBitmap " + e);
		} finally {
			FileUtils.close(out);
		}
	}
}
