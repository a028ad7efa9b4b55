/*
 * Thin static wrappers over Bouncy Castle's Hex, used to turn cipher bytes into text and key text
 * back into bytes.
 */
package com.quaretor.component.encrypt.utils;

import org.bouncycastle.util.encoders.Hex;

/** Lower-case hex, both ways. */
public class HexUtil {

    public static String encode(byte[] data) {
        return Hex.toHexString(data);
    }

    public static byte[] decode(String hex) {
        return Hex.decode(hex);
    }
}
