/*
 * Builds cache paths by appending fixed suffixes to APP_BASE_USER_DIR, and createFolder creates
 * those directories plus a .nomedia file. Every getter reads the base at call time, so it must be
 * set before createFolder or any path is used; while it is still empty, paths come out as
 * root-style strings such as "/record/". deleteCacheData removes the data and temp directories.
 */
package com.zaltator.pupil.utils;

import java.io.File;

public class FileDirUtils {
    public static final String RECORD_FILE_SUFFIX = ".wav";

    public static final String CACHE_DOWNLOAD_ZIP_DIR = "/download/zip/";
    public static final String CACHE_RECORD_DIR = "/record/";
    public static final String CACHE_UNZIP_DIR = "/resource/";
    public static final String CACHE_IMG_DIR = "/img";
    public static final String CACHE_LOG_DIR = "/log";
    public static final String CACHE_DATA_DIR = "/data";
    public static final String CACHE_TEMP = "/temp";
    public static final String CACHE_VIDEO = "/video";
    public static final String IGNORE_MEDIA = "/.nomedia";
    public static final String CACHE_EXAM_FILE_LIST_FILE_NAME = "/file_list";

    /**
     * This field is mutable and starts empty. Changing it redirects every path built afterwards.
     */
    public static String APP_BASE_USER_DIR = "";

    public FileDirUtils() {

    }

    public static final String COMMON_FILE_NAME = "common";

    /**
     * All steps share one try block, so an exception in one step skips the remaining creations and
     * is only printed.
     */
    public static void createFolder() {
        try {
            FileUtils.createFolder(getCacheDownloadZipDir());
            FileUtils.createFolder(getCacheRecordDir());
            FileUtils.createFolder(getCacheUnZipDir());
            FileUtils.createFolder(getCacheImgDir());
            FileUtils.createFolder(getCacheLogDir());
            FileUtils.createFolder(getCacheDataDir());
            FileUtils.createFolder(getCacheTempDir());
            FileUtils.createFolder(getCacheVideoDir());
            FileUtils.createFile(getIgnoreMedia());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCacheDownloadZipDir() {
        return APP_BASE_USER_DIR + CACHE_DOWNLOAD_ZIP_DIR;
    }

    public static String getCacheRecordDir() {
        return APP_BASE_USER_DIR + CACHE_RECORD_DIR;
    }

    public static String getCacheUnZipDir() {
        return APP_BASE_USER_DIR + CACHE_UNZIP_DIR;
    }

    public static String getCacheImgDir() {
        return APP_BASE_USER_DIR + CACHE_IMG_DIR;
    }

    public static String getCacheLogDir() {
        return APP_BASE_USER_DIR + CACHE_LOG_DIR;
    }

    public static String getCacheDataDir() {
        return APP_BASE_USER_DIR + CACHE_DATA_DIR;
    }

    public static String getCacheTempDir() {
        return APP_BASE_USER_DIR + CACHE_TEMP;
    }

    public static String getCacheVideoDir() {
        return APP_BASE_USER_DIR + CACHE_VIDEO;
    }

    public static String getIgnoreMedia() {
        return APP_BASE_USER_DIR + IGNORE_MEDIA;
    }

    public static String getCommonDir() {
        // CACHE_UNZIP_DIR ends with "/", so a base of "/b" gives "/b/resource/common".
        return getCacheUnZipDir() + COMMON_FILE_NAME;
    }

    public static String getCommonMaterialDir() {
        return getCommonDir() + File.separator + "material";
    }

    public static String getUnZipFilePath(String filename) {
        return getCacheUnZipDir() + filename;
    }

    public static String getRecordFilePath(String recordFileName) {
        // For example, "q1" gives the base plus "/record/q1.wav".
        return getCacheRecordDir() + recordFileName + RECORD_FILE_SUFFIX;
    }

    /**
     * 清除cache中的data数据
     */
    public static void deleteCacheData() {
        // Both directories are removed here and are not recreated; createFolder builds them again.
        FileUtils.deleteFile(new File(getCacheDataDir()));
        FileUtils.deleteFile(new File(getCacheTempDir()));
    }
}
