/*
 * Hashing and encoding helpers: MD5 as hex text from a string, a byte array, a file path or a
 * File, plus Base64 and URL encoding. The MD5 helpers return "" on missing input or failure, and
 * utf8encode returns null on failure.
 */
package com.zaltator.pupil.utils;

import android.util.Base64;

import com.zaltator.pupil.ui.main.EtsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * 
 * 描述:加密类。
 */

public class EncryptionUtils {
    
    /**
     * getBytes uses the platform default charset, so non-ASCII text hashes to whatever bytes that
     * charset yields.
     */
    public static String md5(String s) {
        return md5(s.getBytes());
    }
    
    /**
     * If the file cannot be read into bytes and null comes back, md5(byte[]) returns "".
     */
    public static String md5File(String file) {
        return md5(FileUtils.file2ByteArr(file));
    }
    
    public static String md5(byte[] bs) {
        if (bs == null) {
            return "";
        } else {
            try {
                MessageDigest mdk = MessageDigest.getInstance("MD5");  
                byte[] digest = mdk.digest(bs);
                
                StringBuilder md5Str = new StringBuilder();
                String strTemp = "";
                // Masking with 0xFF makes each byte unsigned and short results get a leading zero:
                // byte -1 gives "ff" and 5 gives "05", so a 16-byte digest becomes 32 characters.
                for (int i = 0; i < digest.length; i++) {
                    strTemp = Integer.toHexString(digest[i] & 0xFF);
                    if (strTemp.length() < 2) {
                        strTemp = "0" + strTemp;
                    }
                    md5Str.append(strTemp);
                }
 
                return md5Str.toString();
           } catch (NoSuchAlgorithmException e) {  
               e.printStackTrace();
               return "";
           }
        }
    }

    /**
     * Reads in 1024-byte chunks so a large file is never held whole in memory. Hex.encodeHex gives
     * lowercase digits, matching md5(byte[]). The stream is closed in finally on every path.
     */
    public static String md5(File file) {

        if (!file.exists()) {
            return "";
        }
        byte[] buffer = new byte[1024];
        int len;
        MessageDigest digest = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return new String(Hex.encodeHex(digest.digest()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(in);
        }
        return "";
    }
    
    public static String base64encode(String text) {
        // Base64.DEFAULT wraps long output and ends it with a newline, so the result carries
        // trailing line breaks.
        return new String(Base64.encode(text.getBytes(), Base64.DEFAULT));
    }
    
    public static String base64decode(String text) {
        return new String(Base64.decode(text.getBytes(), Base64.DEFAULT));
    }

    public static String utf8encode(String path) {
        String res = null;
        try {
            res = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * Hashes the signed-in user's phone string with the same default-charset MD5 as md5(String).
     */
    public static String getMd5Phone() {
        String phone = EtsApplication.userInfo.getPhone();
        return EncryptionUtils.md5(phone);
    }
}
