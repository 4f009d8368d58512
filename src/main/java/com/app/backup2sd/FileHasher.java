package com.app.backup2sd;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Hex MD5 of a file's or a stream's content, used to tell changed files from unchanged ones.
 * Returns null when the content can't be read: a folder, a missing file or a null stream.
 */
public class FileHasher {

    public static String hash(File file) {
        try {
            return hash(new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static String hash(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            String hex = "";
            for (byte b : digest.digest()) {
                hex += String.format("%02x", b);
            }
            return hex;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                // Nothing left to do with a stream that can't be closed
            }
        }
    }
}
