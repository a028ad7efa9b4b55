/*
 * Maps Android runtime kinds to integer codes and back. A static block fills a name map and a code
 * map once at class load, and the two convert methods read from them.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum AndroidVmType {
    /**
     * 所有
     */
    ALL(0),
    /**
     * art虚拟机
     */
    ART(1),
    /**
     * dalvik虚拟机
     */
    Dalvik(2),

    /**
     * Lemur
     */
    Lemur(3),

    /**
     * AOC
     */
    AOC(4);

    private final int value;
    private static final Map<String, AndroidVmType> sStringToEnum = new HashMap<String, AndroidVmType>();

    private static final SparseArray<AndroidVmType> sIntToEnum = new SparseArray<AndroidVmType>();

    static {
        // Both lookup tables are filled from values(), so a constant added later is found by both
        // convert methods without further changes.
        AndroidVmType[] values = values();
        for (AndroidVmType value : values) {
            sStringToEnum.put(value.name(), value);
            sIntToEnum.put(value.value, value);
        }
    }

    AndroidVmType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a code that no constant has. For example, convert(7) gives null, while
     * convert(1) gives ART.
     */
    public static AndroidVmType convert(int value) {
        return sIntToEnum.get(value);
    }

    /**
     * Matches the exact, case-sensitive constant name, so "Dalvik" resolves but "dalvik" returns
     * null.
     */
    public static AndroidVmType convert(String value) {
        return sStringToEnum.get(value);
    }
}
