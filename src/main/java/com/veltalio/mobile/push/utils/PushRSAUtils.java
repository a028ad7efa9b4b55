package com.veltalio.mobile.push.utils;

/**
 * The push server encrypts each payload with its private key; the app opens it with the server's
 * public key (Base64 of the X.509 form, 1024 bits), which is a setting: the system property
 * "push.public_key".
 */
public class PushRSAUtils {

    public static String getPublicKey() {
        return System.getProperty("push.public_key", "");
    }

    /**
     * The argument order differs from RSAUtils: the key comes first here and the text first there.
     */
    public static String decrypt(String publicKey, String text) throws Exception {
        return RSAUtils.decryptWithKeyString(text, publicKey, 1024);
    }
}
