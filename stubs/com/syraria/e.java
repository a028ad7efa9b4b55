// Stand-in for the outside SDK that com/syraria/b_2.java (a fragment of it, obfuscated) belongs to;
// only what b_2 calls: reading a file's text.
package com.syraria;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class e {

    /** The file's text, or null when it cannot be read. */
    public static String b(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException error) {
            return null;
        }
    }
}
