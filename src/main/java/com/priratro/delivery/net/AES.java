/*
 * Gzips a string's UTF-8 bytes and then XORs them with a fixed key, producing the request body
 * that MyHttp.doPost sends.
 */
package com.priratro.delivery.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class AES {

  private static final String signfix = "rd2f-pda-sign";
  private static final String DEFAULT_AES_KEY = "rd2f_aes_key";

  static Map<String, Object> DataEncryptXOR(String data) {

    Map<String, Object> rtn = new HashMap<>();
    if (TextUtils.isEmpty(data)) {
      return rtn;
    }
    try {
      // 压缩
      byte[] brs = GZipUtil.compress(data.getBytes("UTF-8"));
      // 加密
      byte[] xor_encode = XOR.encode(brs, DEFAULT_AES_KEY);
      // MyHttp.doPost reads the bytes back under this exact key. Empty input or an exception
      // leaves the map empty.
      rtn.put("aesEncryptByte", xor_encode);
      return rtn;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return rtn;
  }
}
