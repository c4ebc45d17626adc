/*
 * Runs a one-time background scan of the unzipped resource directory that writes, for each
 * subfolder, a file listing every file inside it. The scan runs only when neither shared
 * preferences nor the data cache holds the done marker 1. It sets both markers only after a full
 * pass, so an early return lets the next call try again.
 */
package com.zaltator.pupil.utils;

import com.zaltator.pupil.cache.ETSCache;

import java.io.File;
import java.util.List;

public class ExamFileUtils {
    private static final String LOG_TAG = "ExamFileUtils";

    public static final String KEY_SCAN_EAXM_FOLDER_WO_WRITE_FILE_LIST = "key_scan_eaxm_folder_wo_write_file_list";

    public static void scranToWriteFileList() {
        // 加异步threadmanager
        if (1 != SysSharePrefUtils.getInt(KEY_SCAN_EAXM_FOLDER_WO_WRITE_FILE_LIST, 0)
                && 1 != ETSCache.getDataCache().getAsInt(KEY_SCAN_EAXM_FOLDER_WO_WRITE_FILE_LIST)) {
            ThreadUtils.execute(new Runnable() {
                public void run() {
                    FileLogUtils.i(LOG_TAG, "scranToWriteFileListFun : run");
                    scranToWriteFileListFun();
                }
            });
        }
    }

    private static void scranToWriteFileListFun() {
        String resourceForder = FileDirUtils.getCacheUnZipDir();
        File file = new File(resourceForder);
        if (!file.exists()) {
            FileLogUtils.i(LOG_TAG, "scranToWriteFileListFun : return as the file donot exists, " + resourceForder);
            return;
        }

        // 筛选文件夹
        File[] examFolders = file.listFiles();
        if (examFolders == null) {
            FileLogUtils.i(LOG_TAG, "scranToWriteFileListFun : return as examFolders==null");
            return;
        }

        // Plain files are skipped. For each subfolder, its file paths are gathered first and then
        // written to the subfolder path plus "/file_list".
        for (File f : examFolders) {
            if (!f.isDirectory()) {
                continue;
            }

            List<String> fileList = FileUtils.getAllFilePathInFolder(f.getAbsolutePath());

            String fileName = f.getAbsolutePath() + FileDirUtils.CACHE_EXAM_FILE_LIST_FILE_NAME;
            FileUtils.writeStringListToFile(fileList, fileName);
        }

        // 标识执行了一次
        SysSharePrefUtils.putInt(KEY_SCAN_EAXM_FOLDER_WO_WRITE_FILE_LIST, 1);
        ETSCache.getDataCache().put(KEY_SCAN_EAXM_FOLDER_WO_WRITE_FILE_LIST, 1);
    }
}
