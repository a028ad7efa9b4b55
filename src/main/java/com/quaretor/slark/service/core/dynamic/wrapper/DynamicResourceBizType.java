/*
 * Enumerates the business categories of dynamically delivered resources, codes 0 to 7, and
 * resolves a code or a constant name back to its constant through maps filled at class load.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 业务类型
 */
public enum DynamicResourceBizType {
    /**
     * 未知
     */
    UNKNOWN(0),

    /**
     * Android或iOS热修复的动态下发
     */
    HOTPATCH(1),

    /**
     * Android或iOS主包中业务包（RN或Weex）的动态化
     */
    BUNDLE(2),

    /**
     * Android独有的布局鸟巢资源动态下发
     */
    BIRDNEST(3),

    /**
     * 资源全量和增量下发
     */
    NEBULA(4),

    /**
     * iOS原生动态化下发
     */
    IOSDYNAMIC(5),

    /**
     * 强制调端命令下发
     */
    CMD(6),

    /**
     * 资源下发
     */
    RESOURCE(7);

    private final int value;
    private static final Map<String, DynamicResourceBizType> sStringToEnum = new HashMap<String, DynamicResourceBizType>();
    private static final SparseArray<DynamicResourceBizType> sIntToEnum = new SparseArray<DynamicResourceBizType>();

    static {
        // Indexes every constant by both name and code. Because the codes are unique, no entry in
        // the code table overwrites another.
        DynamicResourceBizType[] values = values();
        for (DynamicResourceBizType value : values) {
            sStringToEnum.put(value.name(), value);
            sIntToEnum.put(value.value, value);
        }
    }

    DynamicResourceBizType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes outside 0 to 7 return null rather than UNKNOWN. Callers must handle null on their own
     * if they want to fall back to UNKNOWN.
     */
    public static DynamicResourceBizType convert(int value) {
        return sIntToEnum.get(value);
    }

    /**
     * Lookup is by exact constant name, so "HOTPATCH" resolves and "hotpatch" returns null.
     */
    public static DynamicResourceBizType convert(String value) {
        return sStringToEnum.get(value);
    }

}
