/*
 * Carries one response block for a single business type: the outcome flag and message, a version,
 * rollback flags, a diff size limit and the list of resource items.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

import java.util.List;

/**
 * @Description 动态资源信息
 */
public class DynamicResourceInfo {

    /**
     * 不支持极速回滚
     */
    public static final int DONOT_QUICKROLLBACK = 0;

    /**
     * 支持极速回滚
     */
    public static final int QUICKROLLBACK = 1;

    /**
     * 业务类型
     */
    public DynamicResourceBizType bizType;

    /**
     * 是否返回数据成功
     */
    public Boolean success;

    /**
     * 返回的错误描述信息
     */
    public String message;

    /**
     * 当前的级别版本号
     */
    public String version;

    /**
     * 资源回滚标识
     */
    public Boolean rollback;

    /**
     * 是否支持极速回滚
     */
    public int quickRollback = DONOT_QUICKROLLBACK;

    /**
     * diff包最大大小
     */
    public int diffMaxSize;

    /**
     * 动态资源数据
     */
    public List<DynamicResourceItem> item;

    /**
     * quickRollback starts at DONOT_QUICKROLLBACK (0) and is expected to hold either that value or
     * QUICKROLLBACK (1).
     */
    @Override
    public String toString() {
        // Prints only the scalar fields. The item list is left out, so logging a large response
        // does not dump every resource.
        return "DynamicResourceInfo{" +
                "bizType='" + bizType + '\'' +
                ", success='" + success + '\'' +
                ", message='" + message + '\'' +
                ", version='" + version + '\'' +
                ", rollback='" + rollback + '\'' +
                ", quickRollback='" + quickRollback + '\'' +
                ", diffMaxSize='" + diffMaxSize + '\'' +
                '}';
    }
}
