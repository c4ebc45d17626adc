/*
 * Saves strings, ints and bitmaps as separate files in one of three cache directories, chosen by
 * the static factories. Text is written by FileUtils and read back whole, and ints are stored as
 * decimal text. Bitmaps are written as PNG and read back with BitmapFactory. Passing null to the
 * string or bitmap put deletes that key's file.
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
 * 键值的文件缓存: 每个键一个文件 (文件名为键的 md5), 放在图片, 数据或临时缓存目录下.
 */
public class ETSCache {
	private static final String LOG_TAG = "ETSCache";

	private final String mDir;

	/**
	 * Private, so instances come only from the factories; each factory call builds a new instance
	 * over the same directory.
	 */
	private ETSCache(String dir) {
		mDir = dir;
	}

	/** 图片缓存 (如头像) */
	public static ETSCache getImgCache() {
		return new ETSCache(FileDirUtils.getCacheImgDir());
	}

	/** 数据缓存 (如作业列表) */
	public static ETSCache getDataCache() {
		return new ETSCache(FileDirUtils.getCacheDataDir());
	}

	/** 临时缓存 */
	public static ETSCache getTempCache() {
		return new ETSCache(FileDirUtils.getCacheTempDir());
	}

	private File getFile(String key) {
		return new File(mDir, EncryptionUtils.md5(key));
	}

	/** 保存文本; value 为 null 时删除. */
	public synchronized void put(String key, String value) {
		File file = getFile(key);
		if (value == null) {
			file.delete();
			return;
		}
		FileUtils.saveStringToFile(value, file.getAbsolutePath());
	}

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	/** 保存图片; bitmap 为 null 时删除. */
	public synchronized void put(String key, Bitmap bitmap) {
		File file = getFile(key);
		if (bitmap == null) {
			file.delete();
			return;
		}
		// Creates the directory before the stream opens a file inside it.
		FileUtils.createFolder(mDir);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			FileLogUtils.i(LOG_TAG, "put bitmap " + e);
		} finally {
			FileUtils.close(out);
		}
	}

	/** 没有时为 null. */
	public synchronized String getAsString(String key) {
		return FileUtils.file2Str(getFile(key).getAbsolutePath());
	}

	/** 没有或不是整数时为 0. */
	public int getAsInt(String key) {
		String value = getAsString(key);
		if (value == null) {
			return 0;
		}
		try {
			// The value is trimmed first, so " 42\n" gives 42. "4.2" or "abc" give 0, the same
			// result as a missing key.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 没有时为 null. */
	public synchronized Bitmap getAsBitmap(String key) {
		File file = getFile(key);
		// decodeFile can still return null when the file exists but holds no image it can decode.
		return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}
}
