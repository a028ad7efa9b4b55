package com.veltalio.mobile.push;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

/** Plays the push server's part in the tests: a key pair made here, payloads sealed with its private key. */
public final class PushEncryption {

    /**
     * One pair per JVM. Later install calls reuse it, so sealed payloads stay readable.
     */
    private static KeyPair keys;

    /** Makes the key pair once and gives the app its public key (the setting "push.public_key"). */
    public static synchronized void install() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 1024-bit key means 128-byte blocks. PKCS#1 v1.5 padding takes 11 bytes, which
            // leaves 117 bytes of payload per block.
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // The property is set on every call, even when the pair already exists.
        System.setProperty("push.public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    /** The payload encrypted with the private key in 117-byte PKCS#1 blocks, then Base64. */
    public static String seal(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk seals to 128 bytes. For example, a 300-byte payload splits into 117 + 117 +
        // 66 bytes and seals to 384 bytes.
        for (int i = 0; i < plain.length; i += 117) {
            out.write(cipher.doFinal(plain, i, Math.min(117, plain.length - i)));
        }
        // The MIME encoder breaks the output into 76-character lines with CRLF.
        return Base64.getMimeEncoder().encodeToString(out.toByteArray());
    }
}
