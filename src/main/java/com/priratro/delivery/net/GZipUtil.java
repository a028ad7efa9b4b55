/*
 * In-memory gzip helpers. compress produces a complete gzip stream from bytes, while uncompress
 * and uncompressString inflate one back into bytes or UTF-8 text, as MyHttp does to response
 * bodies after XOR decoding.
 */
package com.priratro.delivery.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩和解压缩工具类
 */
public class GZipUtil {

    /**
     * 压缩
     *
     * @param bty
     * 待压缩数据
     * @return byte[] 压缩后的数据
     */
    public static byte[] compress(byte[] bty) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(bty);
        // finish writes the gzip trailer; calling toByteArray before it would return a truncated
        // stream that cannot be inflated.
        gzip.finish();
        gzip.close();
        bos.close();
        return bos.toByteArray();

    }

    /**
     * 解压缩
     *
     * @param bytes
     * 待解压缩数据
     * @return byte[] 解压缩后的数据
     */
    public static byte[] uncompress(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream ungzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        // read returns -1 only at the end of the stream, so the loop copies up to 256 bytes per
        // pass until everything is inflated. Input without a gzip header already throws
        // IOException in the constructor.
        while ((n = ungzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        ungzip.close();
        in.close();
        out.close();
        return out.toByteArray();
    }

    /**
     * 解压缩
     *
     * @param bytes
     * 待解压缩数据
     * @return 解压缩后的Json String
     * @throws IOException
     */
    public static String uncompressString(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        GZIPInputStream ungzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        while ((n = ungzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        // The bytes are decoded as UTF-8, matching how AES encodes request text.
        return out.toString("utf-8");
    }
}
