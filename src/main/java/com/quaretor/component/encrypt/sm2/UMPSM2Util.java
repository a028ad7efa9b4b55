package com.quaretor.component.encrypt.sm2;

import com.quaretor.component.encrypt.utils.HexUtil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/** SM2 public-key encryption on sm2p256v1; the cipher text is C1C3C2 with C1's leading 04. */
public class UMPSM2Util {

    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");

    /** Encrypts the text with the public key (hex of the point, 04 + X + Y, or X + Y) and answers hex. */
    public static String encryptReturnHex(String publicKey, String data) throws InvalidCipherTextException {
        if (publicKey == null || publicKey.isEmpty()) {
            throw new IllegalArgumentException("no SM2 public key");
        }
        // 128 hex digits are X and Y alone, so the 04 marker of an uncompressed point is added.
        String point = publicKey.length() == 128 ? "04" + publicKey : publicKey;
        ECDomainParameters domain = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN());
        ECPublicKeyParameters key = new ECPublicKeyParameters(CURVE.getCurve().decodePoint(HexUtil.decode(point)), domain);
        // The receiver must expect the same C1C3C2 order, or decryption fails there.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // A fresh random per call, so the same text gives a different cipher text each time.
        engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        // 65 bytes of C1, 32 of C3, then one per text byte: a 5-byte text gives 102 bytes, 204 hex
        // digits.
        return HexUtil.encode(engine.processBlock(plain, 0, plain.length));
    }
}
