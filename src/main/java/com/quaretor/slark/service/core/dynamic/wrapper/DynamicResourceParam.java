/*
 * Collects what a resource request sends: business type, device identifiers, current version,
 * cached description, owning business and the list of resource ID/version pairs already present.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

import java.util.List;

/**
 * @Description 动态资源请求参数
 */
public class DynamicResourceParam {
    /**
     * 业务类型
     */
    public DynamicResourceBizType bizType;


    /** 设备唯一标识 */
    public List<String> UUID;

    /**
     * 当前的级别版本号
     */
    public String updateVersion;

    /**
     * 本地缓存 用于上报使用
     */
    public String issueDesc;

    /**
     * 所属的业务
     */
    public String business;

    /**
     * 资源信息
     */
    public List<DynamicResourceIdv> dynamicResourceIdv;

    /**
     * Not set by either constructor, so it stays null until assigned directly.
     */
    public Integer checkNew;


    public DynamicResourceParam() {
    }

    /**
     * Stores the given lists by reference and leaves checkNew null.
     */
    public DynamicResourceParam(DynamicResourceBizType bizType, List<String> uuid, String updateVersion, String issueDesc, String business, List<DynamicResourceIdv> dynamicResourceIdv) {
        this.bizType = bizType;
        this.UUID = uuid;
        this.updateVersion = updateVersion;
        this.issueDesc = issueDesc;
        this.business = business;
        this.dynamicResourceIdv = dynamicResourceIdv;
    }

    @Override
    public String toString() {
        // Leaves out UUID, dynamicResourceIdv and checkNew, so device identifiers and resource
        // lists do not appear in logs.
        return "DynamicResourceParam{" +
                "bizType=" + bizType +
                ", updateVersion='" + updateVersion + '\'' +
                ", issueDesc='" + issueDesc + '\'' +
                ", business='" + business + '\'' +
                '}';
    }
}
