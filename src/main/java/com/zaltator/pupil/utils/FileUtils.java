/*
 * Static helpers for the local file system: creating, deleting, renaming and listing files and
 * folders, reading and writing whole files as bytes or UTF-8 text, cutting names out of paths and
 * URLs, and turning a picked document Uri into a local path. Failures are reported by return
 * values, null or false, and logged through FileLogUtils rather than thrown. File and asset reads
 * go through readAll, and getDocPath falls back to copyToCache when the content provider gives no
 * file path.
 */
package com.zaltator.pupil.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件和目录的读写.
 */
public class FileUtils {
    private static final String LOG_TAG = "FileUtils";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean exists(String path) {
        // Null paths count as missing rather than throwing.
        return path != null && new File(path).exists();
    }

    /** 建目录 (含上级目录), 已存在时什么也不做. */
    public static boolean createFolder(String path) {
        File dir = new File(path);
        // True when the directory is already there or was created; a regular file at the path
        // gives false, since it is not a directory and mkdirs cannot create it.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 建空文件 (含上级目录), 已存在时什么也不做. */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if it failed, createNewFile throws and false is
        // returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // Returns false if the file came into being between the exists check and here.
            return file.createNewFile();
        } catch (IOException e) {
            FileLogUtils.i(LOG_TAG, "createFile " + path + " " + e);
            return false;
        }
    }

    /** 删除文件, 或整个目录. */
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** 删除文件, 或整个目录. */
    public static boolean deleteFile(File file) {
        // Missing or null files return false, so deleting something that is already gone reports
        // failure.
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // deleteFolder ignores individual failures, so success is judged by whether the
            // directory is gone afterwards.
            deleteFolder(file.getAbsolutePath(), true);
            return !file.exists();
        }
        return file.delete();
    }

    /**
     * 删除目录中的内容.
     * @param deleteSelf 是否连目录本身一起删除
     */
    public static void deleteFolder(String path, boolean deleteSelf) {
        File dir = new File(path);
        // listFiles is null for a missing path or a plain file, in which case only the final
        // delete is tried.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subfolders are always removed whole, even when deleteSelf is false for the
                    // top folder.
                    deleteFolder(child.getAbsolutePath(), true);
                } else {
                    // Failures are ignored; a file that stays behind also keeps its parent
                    // folders, since a non-empty directory cannot be deleted.
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    public static boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Close failures are only logged, so this can be called from finally blocks without
            // replacing the original error.
            FileLogUtils.i(LOG_TAG, "close " + e);
        }
    }

    /** 文件内容, 读不到时为 null. */
    public static byte[] file2ByteArr(String path) {
        // Checked first so a missing file gives null without logging an exception.
        if (!exists(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The whole file is held in memory.
            return readAll(in);
        } catch (IOException e) {
            FileLogUtils.i(LOG_TAG, "file2ByteArr " + path + " " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /** 文件内容 (UTF-8), 读不到时为 null. */
    public static String file2Str(String path) {
        byte[] bytes = file2ByteArr(path);
        // Bytes are decoded as UTF-8 whatever the file's real encoding; invalid sequences become
        // replacement characters.
        return bytes == null ? null : new String(bytes, UTF_8);
    }

    /** 把文本 (UTF-8) 写入文件, 覆盖原有内容. */
    public static boolean saveStringToFile(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are created; if that fails, opening the stream below throws and
        // false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // Without append mode the stream truncates, so the old content is replaced.
            out = new FileOutputStream(file);
            out.write(content.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            FileLogUtils.i(LOG_TAG, "saveStringToFile " + path + " " + e);
            return false;
        } finally {
            close(out);
        }
    }

    /** 每行一个, 写入文件. */
    public static boolean writeStringListToFile(List<String> list, String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            // Every entry, the last included, ends with a newline; an empty list writes an empty
            // file.
            sb.append(s).append('\n');
        }
        return saveStringToFile(sb.toString(), path);
    }

    /** 目录下 (含子目录) 所有文件的路径. */
    public static List<String> getAllFilePathInFolder(String path) {
        List<String> result = new ArrayList<>();
        // A path that is not a directory yields an empty list.
        collectFiles(new File(path), result);
        return result;
    }

    private static void collectFiles(File dir, List<String> result) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Folders are descended into but never added themselves, so empty folders leave no
                // entry in the result.
                collectFiles(child, result);
            } else {
                result.add(child.getAbsolutePath());
            }
        }
    }

    /** assets 中文件的内容 (UTF-8), 读不到时为 null. */
    public static String readAssert2Str(String fileName) {
        InputStream in = null;
        try {
            in = UIUtils.getContext().getAssets().open(fileName);
            // The asset is opened through UIUtils.getContext(); a name that does not exist throws
            // IOException and gives null.
            return new String(readAll(in), UTF_8);
        } catch (IOException e) {
            FileLogUtils.i(LOG_TAG, "readAssert2Str " + fileName + " " + e);
            return null;
        } finally {
            close(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Loops until read returns -1 at the end of the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 路径或网址的最后一段, 如 "http://a/b/c.zip?x=1" 为 "c.zip?x=1". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no slash, so the whole string is returned; a trailing
        // slash gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** 网址中的文件名, 不含参数, 如 "http://a/b/c.zip?x=1" 为 "c.zip". */
    public static String getUrlFileName(String url) {
        if (url == null) {
            return null;
        }
        String name = url;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        int hash = name.indexOf('#');
        if (hash >= 0) {
            name = name.substring(0, hash);
        }
        return getFileName(name);
    }

    /** 不含扩展名的文件名, 如 "/a/b/c.wav" 为 "c". */
    public static String getFileNameWithoutSuffix(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole, so ".nomedia" stays ".nomedia"; only
        // the last extension goes, so "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 选择文件返回的 Uri 对应的本地路径, 取不到时为 null.
     */
    public static String getDocPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file or content, including none, gives null without trying a copy.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Asks the provider for the DATA column; a missing column gives index -1, a null value
            // is skipped, and a thrown exception is caught, and all three fall through to copying.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            FileLogUtils.i(LOG_TAG, "getDocPath " + uri + " " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached whenever the query gave no path, including after an exception.
        return copyToCache(context, uri);
    }

    /** 没有文件路径的 Uri (如文档提供者): 复制一份到缓存目录. */
    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // getFileName keeps only what follows the last slash in the segment; a null segment
            // leaves the name part empty.
            String name = getFileName(uri.getLastPathSegment());
            // The millisecond timestamp keeps copies apart and ':' becomes '_': a segment
            // "primary:a.pdf" copied at 1000 becomes doc_1000_primary_a.pdf in the cache
            // directory.
            File file = new File(context.getCacheDir(), "doc_" + System.currentTimeMillis() + "_" + (name == null ? "" : name.replace(':', '_')));
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            FileLogUtils.i(LOG_TAG, "getDocPath copy " + uri + " " + e);
            return null;
        } finally {
            close(in);
            close(out);
        }
    }
}
