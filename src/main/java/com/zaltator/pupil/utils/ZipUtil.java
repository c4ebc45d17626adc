/*
 * Extracts a downloaded zip into a folder entry by entry, creating folders as needed and
 * overwriting files already there.
 */
package com.zaltator.pupil.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the downloaded packages.
 */
public class ZipUtil {

    /**
     * Unpacks the zip at zipPath into the folder destDir (made if needed).
     *
     * @param zipLength the size of the zip file; an empty file is refused
     */
    public static void unExamZip(String zipPath, String destDir, long zipLength) throws IOException {
        if (zipLength <= 0) {
            throw new IOException("empty zip " + zipPath);
        }
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("can't make " + dest);
        }
        // Each entry's canonical path must equal this or lie under it: with dest /a/b, entry
        // "../c.txt" resolves to /a/c.txt and stops the unpacking with an IOException, leaving
        // earlier files on disk.
        String destCanon = dest.getCanonicalPath();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Backslashes become slashes so entries stored with Windows separators still form
                // subfolders.
                File file = new File(dest, entry.getName().replace('\\', '/'));
                String fileCanon = file.getCanonicalPath();
                if (!fileCanon.equals(destCanon) && !fileCanon.startsWith(destCanon + File.separator)) {
                    throw new IOException("entry outside " + dest + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here too, since a zip need not list a folder entry
                // before its files.
                file.getParentFile().mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
