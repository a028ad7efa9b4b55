/*
 * Adds incremental (diff) package data to the common resource fields: diff checksum, URL, content
 * and size, plus a status saying whether any action is needed.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

/**
 * @Description 基础的资源实体类，包含有diff相关信息
 */
public abstract class BaseResourceItem extends AbsResourceItem {

    /**
     * 当前状态，null:不需要操作
     */
    public Integer resStatus;

    /**
     * Diff包md5
     */
    public String diffMD5;

    /**
     * Diff下载地址
     */
    public String diffUrl;
    /**
     * cloudid信息
     */
    public String diffContent;

    /**
     * diff包大小
     */
    public int diffFileSize;

    public BaseResourceItem() {
    }

    /**
     * Calls super(item) first to copy the shared fields, then copies the diff fields, so the copy
     * matches the source in both layers.
     */
    public BaseResourceItem(BaseResourceItem item) {
        super(item);
        resStatus = item.resStatus;
        diffMD5 = item.diffMD5;
        diffUrl = item.diffUrl;
        diffContent = item.diffContent;
        diffFileSize = item.diffFileSize;
    }

    @Override
    public String toString() {
        // Wraps the parent string, then appends the diff fields. diffContent is cut to the
        // inherited limit of 20 characters, in the same way as fileContent.
        return "BaseResourceItem{" +
                super.toString() +
                ", resStatus='" + resStatus + '\'' +
                ", diffMD5='" + diffMD5 + '\'' +
                ", diffUrl='" + diffUrl + '\'' +
                ", diffContent='" + (diffContent != null && diffContent.length() > INT_20 ? diffContent.substring(0, INT_20) : diffContent) + '\'' +
                ", diffFileSize='" + diffFileSize + '\'' +
                '}';
    }
}
