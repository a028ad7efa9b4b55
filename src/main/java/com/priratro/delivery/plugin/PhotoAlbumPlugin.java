/*
 * Reads a whole file into memory and returns it as Base64. A read failure or runtime error gives
 * "", which an empty file also gives, so callers cannot tell them apart.
 */
package com.priratro.delivery.plugin;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoAlbumPlugin {

    /** The file's bytes as Base64, or "" when it cannot be read. */
    public static String convertFileToBase64Directly(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // DEFAULT breaks the output into lines of 76 characters.
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
