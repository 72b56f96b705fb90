package com.telbenex.wallpaper.commonutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class HashUtils {

    /**
     * MD5 of the file's content as 32 hex digits, or null when it can't be read.
     */
    public static String getHash(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return getHash(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * MD5 of the rest of the stream as 32 hex digits, or null when it can't be read. The stream
     * stays open.
     */
    public static String getHash(InputStream in) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
