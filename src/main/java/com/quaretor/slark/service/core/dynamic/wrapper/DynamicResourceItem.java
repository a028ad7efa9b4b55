/*
 * Extends the diff-aware resource with delivery details: owning business, download source, storage
 * location, pass-through extra data and load timing.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

import java.util.List;

/**
 * @Description 动态资源实体类
 */
public class DynamicResourceItem extends BaseResourceItem {

    /**
     * 所属的业务
     */
    public String business;

    /**
     * 下载文件类型 0 cdn 1 cloudId
     */
    public DownloadType downloadType;

    /**
     * 文件存储类型 0 sdcard 1 ram
     */
    public StoreType storeType;

    /**
     * 透传的参数
     */
    public List<ExtraData> resExtraData;

    /**
     * 加载时机
     */
    public Integer lazyLoad;

    public DynamicResourceItem() {
    }

    /**
     * Copies the base and diff fields through super(item), then the fields declared here. The
     * resExtraData list is assigned by reference, so the copy and the source share one list.
     */
    public DynamicResourceItem(DynamicResourceItem item) {
        super(item);
        this.resExtraData = item.resExtraData;
        this.business = item.business;
        this.downloadType = item.downloadType;
        this.storeType = item.storeType;
        this.lazyLoad = item.lazyLoad;
    }

    @Override
    public String toString() {
        // Embeds the parent strings, which already shorten the content fields, before appending
        // the fields declared here.
        return "DynamicResourceItem{" +
                super.toString() +
                ", business='" + business + '\'' +
                ", downloadType=" + downloadType +
                ", storeType=" + storeType +
                ", resExtraData=" + resExtraData +
                ", lazyLoad=" + lazyLoad +
                '}';
    }
}
