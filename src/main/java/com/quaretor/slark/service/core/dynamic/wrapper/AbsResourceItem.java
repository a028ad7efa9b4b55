/*
 * Holds the fields shared by downloadable dynamic resources: identity, version, type, checksum,
 * full-package location, content and size. BaseResourceItem extends it with diff data, and its
 * copy constructor and toString build on the ones here.
 */
package com.quaretor.slark.service.core.dynamic.wrapper;

/**
 * @Description 抽象的动态资源实体，一般作为动态配置中资源的基类
 */
public abstract class AbsResourceItem {

    /**
     * Maximum number of characters of long content fields that toString prints, so log lines stay
     * short.
     */
    public static final int INT_20 = 20;

    /**
     * 资源ID
     */
    public String resId;

    /**
     * 资源版本号
     */
    public String resVersion;

    /**
     * 资源类型
     */
    public String resType;

    /**
     * 资源包md5
     */
    public String fileMD5;

    /**
     * 全量包地址
     */
    public String fileUrl;

    /**
     * cloudid信息
     */
    public String fileContent;

    /**
     * 全量包大小
     */
    public int fileSize;

    /**
     * 资源描述
     */
    public String issueDesc;

    public AbsResourceItem() {
    }

    public AbsResourceItem(String resId,
                           String resVersion,
                           String resType,
                           String fileMD5,
                           String fileUrl,
                           String fileContent,
                           int fileSize,
                           String issueDesc) {

        this.resId = resId;
        this.resVersion = resVersion;
        this.resType = resType;
        this.fileMD5 = fileMD5;
        this.fileUrl = fileUrl;
        this.fileContent = fileContent;
        this.fileSize = fileSize;
        this.issueDesc = issueDesc;
    }

    /**
     * Delegates to the full constructor, so the argument must not be null; field references are
     * taken over as they are.
     */
    public AbsResourceItem(AbsResourceItem one) {
        this(one.resId, one.resVersion, one.resType, one.fileMD5, one.fileUrl, one.fileContent, one.fileSize, one.issueDesc);
    }

    @Override
    public String toString() {
        // Content longer than 20 characters is cut. For example, a 50-character fileContent prints
        // only its first 20 characters, while a null value prints as null.
        return "AbsResourceItem{" +
                "resId='" + resId + '\'' +
                ", resVersion='" + resVersion + '\'' +
                ", resType='" + resType + '\'' +
                ", fileMD5='" + fileMD5 + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", fileContent='" + (fileContent != null && fileContent.length() > INT_20 ? fileContent.substring(0, INT_20) : fileContent) + '\'' +
                ", fileSize=" + fileSize +
                '\'' +
                ", issueDesc='" + issueDesc + '\'' +
                '}';
    }

}
