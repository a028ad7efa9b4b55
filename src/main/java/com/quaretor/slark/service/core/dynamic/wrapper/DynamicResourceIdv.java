/*
 * Pairs a resource ID with its version, the minimal identity a request sends for each resource.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

/**
 * @Description resId/resVersion键值对
 */
public class DynamicResourceIdv {

    /**
     * 资源ID
     */
    public String resId;

    /**
     * 资源版本号
     */
    public String resVersion;

    public DynamicResourceIdv() {
    }

    public DynamicResourceIdv(String resId, String resVersion) {
        this.resId = resId;
        this.resVersion = resVersion;
    }

    /**
     * Prints both fields. A field that was never set prints as null.
     */
    @Override
    public String toString() {
        return "DynamicResourceIdv{" +
                "resId='" + resId + '\'' +
                ", resVersion='" + resVersion + '\'' +
                '}';
    }
}
