/*
 * Decrypts Base64 ciphertext with an RSA public key supplied as a Base64 X.509 string.
 * decryptWithKeyString parses the key, then decryptWithKey decodes the ciphertext, decrypts it
 * block by block with PKCS#1 padding and reads the joined bytes as UTF-8. getBlockSize turns the
 * key size in bits into the block length in bytes.
 */
package com.veltalio.mobile.push.utils;

import com.veltalio.mobile.push.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    public static final byte[] PART_MARKER = "#PART#".getBytes();

    /**
     * RSA公钥解密
     *
     * @param entext_string 密文
     * @param publicKey     公钥
     * @param keySize       密钥长度
     * @return String 明文
     * @throws Exception
     */
    public static String decryptWithKey(String entext_string, Key publicKey, int keySize)
            throws Exception {
        // ECB with PKCS1 padding handles each block independently, which is why the loop below
        // hands doFinal one ciphertext block at a time.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        byte[] encryptedData = Base64.decode(entext_string);
        int inputLen = encryptedData.length;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > getBlockSize(keySize)) {
                    cache = cipher.doFinal(encryptedData, offSet, getBlockSize(keySize));
                } else {
                    cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // offSet is derived from the block count, not from cache.length, because each
                // decrypted block is shorter than its ciphertext block.
                offSet = i * getBlockSize(keySize);
            }
            byte[] decryptedData = out.toByteArray();
            // The joined plaintext must be valid UTF-8 to come out intact.
            String decrypted = new String(decryptedData, "UTF-8");
            return decrypted;
        } catch (Exception e) {
            throw e;
        }
    }

    public static int getBlockSize(int keySize) {
        // Bits to bytes, for example 1024 gives 128 and 2048 gives 256.
        return keySize / 8;
    }

    /**
     * RSA公钥解密
     *
     * @param encryptedData 密文
     * @param keyString     公钥
     * @param keySize       密钥长度
     * @return String 明文
     * @throws Exception
     */
    public static String decryptWithKeyString(String encryptedData, String keyString, int keySize)
            throws Exception {
        Key publicKey = loadPublicKey(keyString);
        return decryptWithKey(encryptedData, publicKey, keySize);
    }

    private static PublicKey loadPublicKey(String publicKeyStr) {
        // The key is decoded with the Android Base64 decoder in DEFAULT mode, while the ciphertext
        // uses the project's own Base64 class.
        byte[] buffer = android.util.Base64.decode(publicKeyStr,
                android.util.Base64.DEFAULT);
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            // Checked key errors become an IllegalArgumentException that keeps the cause, and
            // decryptWithKeyString lets it propagate.
            throw new IllegalArgumentException("Load public key failed " + e, e);
        }
    }
}
