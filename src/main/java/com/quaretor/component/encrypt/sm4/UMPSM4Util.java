/*
 * Both public methods share one helper that builds a fresh padded SM4 cipher on each call, so no
 * state is kept between calls; the boolean picks encryption or decryption.
 */
package com.quaretor.component.encrypt.sm4;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;

/** SM4 in ECB mode with PKCS#7 padding; the key is 16 bytes. */
public class UMPSM4Util {

    public static byte[] encrypt_ECB_Padding(byte[] key, byte[] data) throws InvalidCipherTextException {
        return run(true, key, data);
    }

    public static byte[] decrypt_ECB_Padding(byte[] key, byte[] data) throws InvalidCipherTextException {
        return run(false, key, data);
    }

    private static byte[] run(boolean encrypt, byte[] key, byte[] data) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
        cipher.init(encrypt, new KeyParameter(key));
        // getOutputSize is an upper bound; decryption strips the padding, so the result is trimmed
        // to the real length.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        // doFinal adds the padding when encrypting (20 bytes become 32) and checks and strips it
        // when decrypting.
        length += cipher.doFinal(out, length);
        return Arrays.copyOf(out, length);
    }
}
