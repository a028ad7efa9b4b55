/*
 * XORs each data byte with the key's UTF-8 bytes, cycling through the key: a 3-byte key over 5
 * bytes uses key bytes 0, 1, 2, 0, 1. Running it twice restores the input.
 */
package com.priratro.delivery.net;

import java.io.UnsupportedEncodingException;

/**
 * XOR加密算法
 */
public class XOR {
    public static byte[] encode(byte[] data, String key) {
        byte[] bb = null;
        int c = 0;
        try {
            bb = key.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] encode = new byte[data.length];
        if (key.length() == 0) {
            return data;
        }

        for (int i = 0; i < data.length; i++) {
            byte a = data[i];

            int b = bb[c++];
            encode[i] = (byte) (a ^ b);
            c = c >= bb.length ? 0 : c;

        }
        return encode;
    }
}
