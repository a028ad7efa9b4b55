/*
 * Lists where a resource file is stored, SD (0) or MEM (1), with lookups by name and by code
 * filled when the class loads.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 资源文件存储位置
 */
public enum StoreType {

    /**
     * sd卡
     */
    SD(0),

    /**
     * 内存
     */
    MEM(1);

    private final int value;
    private static final Map<String, StoreType> sStringToEnum = new HashMap<String, StoreType>();
    private static final SparseArray<StoreType> sIntToEnum = new SparseArray<StoreType>();

    static {
        // Registers each constant in both tables, keyed by name and by code.
        StoreType[] values = StoreType.values();
        for (StoreType one : values) {
            sStringToEnum.put(one.name(), one);
            sIntToEnum.put(one.value, one);
        }
    }

    StoreType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    /**
     * Any code other than 0 or 1 returns null. For example, convert(3) gives null.
     */
    public static StoreType convert(int value) {
        return sIntToEnum.get(value);
    }

    /**
     * Requires the exact name, so "SD" resolves but "sd" returns null.
     */
    public static StoreType convert(String value) {
        return sStringToEnum.get(value);
    }
}
