/*
 * Lists where a resource file is downloaded from, with two-way lookups between constants, their
 * names and their integer codes.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 资源文件下载类型
 */
public enum DownloadType {

    /**
     * cdn
     */
    CDN(0),

    /**
     * cloudId
     */
    CLOUDID(1);

    private final int value;
    private static final Map<String, DownloadType> sStringToEnum = new HashMap<String, DownloadType>();
    private static final SparseArray<DownloadType> sIntToEnum = new SparseArray<DownloadType>();

    static {
        // Fills both maps once at class load, so every convert call after that is a single lookup.
        DownloadType[] values = DownloadType.values();
        for (DownloadType one : values) {
            sStringToEnum.put(one.name(), one);
            sIntToEnum.put(one.value, one);
        }
    }

    DownloadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any code other than 0 or 1. For example, convert(2) gives null.
     */
    public static DownloadType convert(int value) {
        return sIntToEnum.get(value);
    }

    /**
     * Takes the constant name exactly as declared, such as "CDN", and returns null for anything
     * else.
     */
    public static DownloadType convert(String value) {
        return sStringToEnum.get(value);
    }
}
