/*
 * Keeps a rolling set of timestamped text log files in a configurable directory and echoes every
 * accepted message to logcat. All state is static: the directory, a minimum level, and the writer
 * and file currently open. The writer is opened lazily by the first write after setLogDir, close,
 * a failed write or zipping, and then reopens the newest file in append mode. createNewLogFile
 * starts a fresh file and prunes the oldest ones, and getZipFilePath closes the writer and packs
 * every log file into one zip. Until setLogDir is called, messages reach logcat only.
 */
package com.zaltator.pupil.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 写到日志目录下文件的日志 (同时输出到 logcat). 反馈时把日志目录打成 zip 上传.
 */
public class FileLogUtils {
    private static final String TAG = "FileLogUtils";
    /**
     * Only files whose names carry this prefix and the suffix below are listed, appended to,
     * pruned or zipped.
     */
    private static final String LOG_FILE_PREFIX = "log_";
    private static final String LOG_FILE_SUFFIX = ".txt";
    /** 保留的日志文件个数 */
    private static final int MAX_LOG_FILES = 5;

    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }

    /**
     * While null, write stops after logcat, and createNewLogFile and getZipFilePath do nothing.
     */
    private static String sLogDir;
    /**
     * Messages below this level, compared by enum order, are dropped from both logcat and the
     * file; DEBUG lets everything through.
     */
    private static LogLevel sLogLevel = LogLevel.DEBUG;
    private static Writer sWriter;
    private static File sLogFile;

    public static synchronized void setLogDir(String dir) {
        // The old writer must be closed so the next write opens a file in the new directory
        // instead of appending to the old one.
        close();
        sLogDir = dir;
    }

    public static void setLogLevel(LogLevel level) {
        sLogLevel = level;
    }

    public static void i(String tag, String msg) {
        write(LogLevel.INFO, tag, msg, null);
    }

    /** 两段文字连在一起记录. */
    public static void i(String tag, String msg, String more) {
        write(LogLevel.INFO, tag, msg + more, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        write(LogLevel.INFO, tag, msg, tr);
    }

    private static synchronized void write(LogLevel level, String tag, String msg, Throwable tr) {
        // All public entry points log at INFO, so setting WARN or ERROR silences them entirely.
        if (level.ordinal() < sLogLevel.ordinal()) {
            return;
        }
        // logcat gets every accepted message at info level, whatever its level, before the
        // directory check.
        Log.i(tag, String.valueOf(msg), tr);
        if (sLogDir == null) {
            return;
        }
        try {
            // The writer is opened on demand: after setLogDir, close or a failed write it is null,
            // and this reopens the newest existing file for appending.
            if (sWriter == null) {
                openLogFile(false);
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            sWriter.write(time + " " + level + " " + tag + ": " + msg + "\n");
            if (tr != null) {
                StringWriter sw = new StringWriter();
                tr.printStackTrace(new PrintWriter(sw));
                sWriter.write(sw.toString());
            }
            // Flushing per message puts each line on disk before the call returns.
            sWriter.flush();
        } catch (IOException e) {
            Log.w(TAG, "write log failed", e);
            // Dropping the writer makes the next write reopen the file from scratch.
            closeQuietly();
        }
    }

    /** 打开最新的日志文件, newFile 为 true 时另起一个文件. */
    private static void openLogFile(boolean newFile) throws IOException {
        File dir = new File(sLogDir);
        // A directory that is missing and cannot be made aborts with IOException, which the
        // callers turn into a logcat warning.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + sLogDir);
        }
        File[] files = listLogFiles(dir);
        if (newFile || files.length == 0) {
            // The fixed-width timestamp name sorts in time order as text, which listLogFiles
            // relies on to find the newest and oldest files.
            String name = LOG_FILE_PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + LOG_FILE_SUFFIX;
            sLogFile = new File(dir, name);
            // 删除最旧的, 只留 MAX_LOG_FILES 个
            for (int i = 0; i + MAX_LOG_FILES <= files.length; i++) {
                files[i].delete();
            }
        } else {
            // Without newFile the newest existing file is reused, so logging after a restart keeps
            // appending to it.
            sLogFile = files[files.length - 1];
        }
        // Append mode keeps what a reused file already holds; a new file starts empty.
        sWriter = new FileWriter(sLogFile, true);
    }

    private static File[] listLogFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null if the path is not a readable directory; that is treated as
        // having no logs.
        if (files == null) {
            return new File[0];
        }
        java.util.List<File> logs = new java.util.ArrayList<>();
        for (File f : files) {
            if (f.isFile() && f.getName().startsWith(LOG_FILE_PREFIX) && f.getName().endsWith(LOG_FILE_SUFFIX)) {
                logs.add(f);
            }
        }
        java.util.Collections.sort(logs, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return logs.toArray(new File[0]);
    }

    /** 另起一个新的日志文件 (如登录后). */
    public static synchronized void createNewLogFile() {
        closeQuietly();
        if (sLogDir == null) {
            return;
        }
        try {
            openLogFile(true);
        } catch (IOException e) {
            Log.w(TAG, "createNewLogFile failed", e);
            closeQuietly();
        }
    }

    /** 写完并关闭当前文件, 下次写日志时再打开. */
    public static synchronized void close() {
        closeQuietly();
    }

    private static void closeQuietly() {
        if (sWriter != null) {
            try {
                sWriter.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
        sWriter = null;
    }

    /**
     * 把日志文件打成一个 zip (放在日志目录的上一级).
     * @return zip 的路径, 失败时为 null
     */
    public static synchronized String getZipFilePath() {
        if (sLogDir == null) {
            return null;
        }
        // Closing puts buffered text on disk and leaves no log file open while zipping; the next
        // write reopens the file.
        closeQuietly();
        File dir = new File(sLogDir);
        File[] files = listLogFiles(dir);
        if (files.length == 0) {
            return null;
        }
        // The zip is written beside the log directory, not inside it, so it is never among the
        // listed logs.
        File zip = new File(dir.getParentFile(), "log_" + System.currentTimeMillis() + ".zip");
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            byte[] buf = new byte[8192];
            for (File f : files) {
                out.putNextEntry(new ZipEntry(f.getName()));
                InputStream in = new FileInputStream(f);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
            out.close();
            // Nulling the stream marks it as closed so finally does not close it again.
            out = null;
            return zip.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "zip log failed", e);
            // A partly written zip is removed, so a failure returns null with no zip left.
            zip.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Any path is accepted; null, a missing path or a failed delete give false.
     */
    public static boolean deleteLogFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.delete();
    }
}
