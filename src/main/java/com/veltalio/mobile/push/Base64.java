/*
 * Decodes standard Base64 text into bytes. decode collects output in a ByteArrayOutputStream that
 * decodeTo fills. decodeTo works through the string in four-character groups, skipping whitespace
 * and control characters before each group. decodeSextet maps each character to six bits, and '='
 * padding stops output after one or two bytes of the last group.
 */
package com.veltalio.mobile.push;

import com.veltalio.mobile.push.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64
{
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * The letter ranges are offset by their sizes. For example, 'c' gives 2 + 25 + 1 = 28 and '5'
     * gives 5 + 25 + 25 + 2 = 57. '=' yields 0 so a padded group can still be summed, and any
     * other character throws.
     */
    private static int decodeSextet(char code) {
        if (code >= 'A' && code <= 'Z') {
            return code - 'A';
        } else if (code >= 'a' && code <= 'z') {
            return code - 'a' + ('Z' - 'A') + 1;
        } else if (code >= '0' && code <= '9') {
            return code - '0' + ('Z' - 'A') + ('z' - 'a') + 2;
        } else if (code == '+') {
            return 62;
        } else if (code == '/') {
            return 63;
        } else if (code == '=') {
            return 0;
        } else {
            throw new RuntimeException("unexpected code: " + code);
        }
    }

    /**
     * An IOException from the in-memory stream is rethrown as an unchecked RuntimeException that
     * carries no cause, so callers never need a throws clause.
     */
    public static byte[] decode(String string) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            decodeTo(string, byteArrayOutputStream);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] textByte = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            LogUtil.e(e.toString());
        }
        return textByte;
    }

    /**
     * Worked group: "TWE=" gives sextets 19, 22, 4 and 0, so the buffer is 19<<18 + 22<<12 + 4<<6
     * = 0x4D6100. It writes 0x4D and 0x61, then stops because the fourth character is '='.
     */
    private static void decodeTo(String string, OutputStream out) throws IOException {
        int inCount = 0;
        int stringLen = string.length();
        while (true) {
            // Whitespace is skipped only between groups. After skipping, four characters must
            // follow, or charAt throws StringIndexOutOfBoundsException.
            while (inCount < stringLen && string.charAt(inCount) <= ' ') {
                inCount++;
            }
            if (inCount == stringLen) {
                break;
            }
            // The four sextets fill a 24-bit buffer, with the first character in the highest six
            // bits.
            int outBuffer = decodeSextet(string.charAt(inCount + 0)) << 18;
            outBuffer += decodeSextet(string.charAt(inCount + 1)) << 12;
            outBuffer += decodeSextet(string.charAt(inCount + 2)) << 6;
            outBuffer += decodeSextet(string.charAt(inCount + 3));
            out.write((outBuffer >> 16) & 0xff);
            // A '=' in the third position means the group carries one byte, and processing ends
            // there, even if more text follows.
            if (string.charAt(inCount + 2) == '=') {
                break;
            }
            out.write((outBuffer >> 8) & 0xff);
            if (string.charAt(inCount + 3) == '=') {
                break;
            }
            out.write(outBuffer & 0xff);
            inCount += 4;
        }
    }
}
