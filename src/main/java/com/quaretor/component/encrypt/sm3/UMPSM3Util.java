/*
 * Hashes a whole byte array with Bouncy Castle's SM3Digest in one update and one final step,
 * writing into a new array.
 */
package com.quaretor.component.encrypt.sm3;

import org.bouncycastle.crypto.digests.SM3Digest;

public class UMPSM3Util {

    /** The SM3 digest (32 bytes). */
    public static byte[] hash(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
