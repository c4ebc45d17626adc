/*
 * Chooses and remembers a writable folder for the app's files on Android. getAppBaseFold is the
 * entry point: it reuses the path saved in shared preferences when that folder can still be
 * created or already exists. Otherwise it runs getBaseFold, which tries a fixed list of storage
 * locations in order, and as a last resort it uses the app's files directory. Whatever is chosen
 * is written back, so the next call starts from it. The free-space helpers separately read mounted
 * external storage through StatFs.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SdUtils {
	/**
	 * Subfolder name created under every candidate location in getBaseFold.
	 */
	public static final String APP_BASE_FOLD_NAME = SystemConstant.ETS_CACHE_ROOT_DIR;

    /**
     * 检查是否有SD卡
     *
     * @return
     */
    public static boolean sdAvailable() {
        String status = Environment.getExternalStorageState();
        // Only the fully mounted state counts as available; any other state, mounted read-only
        // included, returns false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取应用缓存目录
     *
     * @return
     */
    public static File getAppBaseFold() {

        //先检查之前的文件路径情况
        File baseFold = null;
        // Null means no folder has been saved yet, because the one-argument getStrVal defaults to
        // null.
        String preFilePath = SysSharePrefUtils.getStrVal(SystemConstant.ETS_CACHE_ROOT_DIR_KEY);
        if (preFilePath == null) {
            baseFold = getBaseFold();
        } else {
            // A saved path is checked again before reuse, since that folder may have been removed
            // after it was stored.
            baseFold = checkPreFilePathAvailable(preFilePath);
        }

        // Both lookups return null when no candidate works; the files directory is then used as
        // is, without the subfolder name.
        if (baseFold == null) {
            baseFold = UIUtils.getContext().getFilesDir();
        }

        // Written on every call, so a location found by a new search replaces the stored one.
        SysSharePrefUtils.putStr(SystemConstant.ETS_CACHE_ROOT_DIR_KEY, baseFold.getAbsolutePath());
        return baseFold;
    }

    /**
     * 检查当前缓存路径目录是否可用
     *
     * @param fPath
     * @return
     */
    private static File checkPreFilePathAvailable(String fPath) {
        File checkDir = new File(fPath);

        //再次创建文件夹
        try {
            // mkdirs returns true only when it creates the folder now, so the isDirectory branch
            // is what accepts a folder that already exists; a plain file at the path fails both
            // tests.
            if (checkDir.mkdirs()) {
                return checkDir;
            } else if (checkDir.isDirectory()) {//文件夹已经存在
                return checkDir;
            }
        } catch (Exception e) {
        }

        //创建失败，说明文件夹不存在，说明有可能Android机子之前的缓存过期，需重新进行匹配查找
        return getBaseFold();//获得新的文件夹路径
    }

    /**
     * 获取文件存放目录
     *
     * @return
     */
    private static File getBaseFold() {
        /**
         * 优先尝试获取/sdcard/文件目录
         */
        if (cacheSdAvaiable()) {
            // The first folder that is created or already exists wins; the first four candidates
            // are on external storage and are tried only while it is mounted.
            File baseFold = new File(Environment.getExternalStorageDirectory(), APP_BASE_FOLD_NAME);
            try {
                if (baseFold.mkdirs()) {
                    return baseFold;
                } else if (baseFold.isDirectory()) {//文件夹已经存在
                    return baseFold;
                }
            } catch (Exception e) {
            }

            /**
             * 尝试获取/sdcard/Android/com.xxx/文件目录
             */
            String extDownloadDir = Environment.DIRECTORY_DOWNLOADS;
            baseFold = new File(UIUtils.getContext().getExternalFilesDir(extDownloadDir), APP_BASE_FOLD_NAME);
            try {
                if (baseFold.mkdirs()) {
                    return baseFold;
                } else if (baseFold.isDirectory()) {//文件夹已经存在
                    return baseFold;
                }
            } catch (Exception e) {
            }

            /**
             * 尝试获取/sdcard/下的公共下载目录
             */
            File dlDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            baseFold = new File(dlDir, APP_BASE_FOLD_NAME);
            try {
                if (baseFold.mkdirs()) {
                    return baseFold;
                } else if (baseFold.isDirectory()) {//文件夹已经存在
                    return baseFold;
                }
            } catch (Exception e) {
            }

            /**
             * 尝试获取/sdcard/Android/com.xxx/文件下的cache目录
             */
            baseFold = new File(UIUtils.getContext().getExternalCacheDir(), APP_BASE_FOLD_NAME);
            // Each candidate uses the same create-or-exists test, and an exception is swallowed so
            // the search moves on to the next location.
            try {
                if (baseFold.mkdirs()) {
                    return baseFold;
                } else if (baseFold.isDirectory()) {//文件夹已经存在
                    return baseFold;
                }
            } catch (Exception e) {
            }
        }

        /**
         * 尝试获取/system文件目录
         */
        File file = Environment.getRootDirectory();
        // The remaining candidates do not depend on external storage, so they are also reached
        // when it is unmounted or every external choice failed.
        File baseFold = new File(file, APP_BASE_FOLD_NAME);
        try {
            if (baseFold.mkdirs()) {
                return baseFold;
            } else if (baseFold.isDirectory()) {//文件夹已经存在
                return baseFold;
            }
        } catch (Exception e) {
        }

        /**
         * 尝试获取/data文件目录
         */
        file = Environment.getDataDirectory();
        baseFold = new File(file, APP_BASE_FOLD_NAME);
        try {
            if (baseFold.mkdirs()) {
                return baseFold;
            } else if (baseFold.isDirectory()) {//文件夹已经存在
                return baseFold;
            }
        } catch (Exception e) {
        }

        /**
         * 尝试获取/data/data/com.xxx/文件目录
         */
		baseFold = UIUtils.getContext().getDir(APP_BASE_FOLD_NAME, Context.MODE_PRIVATE);
        // getDir returns a private app folder named APP_BASE_FOLD_NAME and creates it when needed,
        // so this test normally passes through the isDirectory branch.
        try {
            if (baseFold.mkdirs()) {
                return baseFold;
            } else if (baseFold.isDirectory()) {//文件夹已经存在
                return baseFold;
            }
        } catch (Exception e) {
        }

        /**
         * 尝试获取files文件目录
         */
        baseFold = new File(UIUtils.getContext().getFilesDir(), APP_BASE_FOLD_NAME);
        try {
            if (baseFold.mkdirs()) {
                return baseFold;
            } else if (baseFold.isDirectory()) {//文件夹已经存在
                return baseFold;
            }
        } catch (Exception e) {
        }


        /**
         获取cache目录
         */
        baseFold = new File(UIUtils.getContext().getCacheDir(), APP_BASE_FOLD_NAME);
        try {
            if (baseFold.mkdirs()) {
                return baseFold;
            } else if (baseFold.isDirectory()) {//文件夹已经存在
                return baseFold;
            }
        } catch (Exception e) {
        }

        /**
         * 尝试获取系统下载目录
         */
        File dlDir = Environment.getDownloadCacheDirectory();
        baseFold = new File(dlDir, APP_BASE_FOLD_NAME);
        try {
            if (baseFold.mkdirs()) {
                return baseFold;
            } else if (baseFold.isDirectory()) {//文件夹已经存在
                return baseFold;
            }
        } catch (Exception e) {
        }

        // Returned only when every candidate that was tried failed.
        return null;//无法从上面的几个可用路径找到文件夹，则认为无法获取文件目录
    }

    /**
     * 检查sd卡是否可用
     *
     * @return
     */
    public static boolean cacheSdAvaiable() {
        boolean sdcardAvailable = sdAvailable();
        return sdcardAvailable;
    }

    /*
     * 获得SD卡剩余空间的大小，单位MB，如果没有找到SD卡，返回-1
     */
    public static long getSDFreeSizeInMB() {
        long sdFreeMB = 0;

        // Integer division truncates: 1,572,864 free bytes give 1 MB, and anything under 1,048,576
        // bytes gives 0, which is not the -1 used for unmounted storage.
        long sdFreeBytes = getSDFreeSize();
        if (sdFreeBytes != -1) {
            //整数转换，字节转成M： 1M =1024kb，1kb= 1024byte
            sdFreeMB = sdFreeBytes / 1024 / 1024;
        } else {
            sdFreeMB = -1;
        }

        return sdFreeMB;
    }

    /*
     * 返回SD卡的空闲空间大小，单位字节，如果没有找到SD卡，返回-1
     */
    public static long getSDFreeSize() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return -1;
        }
        //取得SD卡的路径
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();
        try {
            // On API 18 and later the long getters replace the int values read above; catching
            // Error as well as Exception keeps those int values if the calls fail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = sf.getBlockSizeLong();
                freeBlocks = sf.getAvailableBlocksLong();
            }
        } catch (Error e) {
        } catch (Exception e) {
        }
        // 262,144 free blocks of 4,096 bytes give 1,073,741,824 bytes, which getSDFreeSizeInMB
        // turns into 1024.
        return freeBlocks * blockSize;
    }
}
