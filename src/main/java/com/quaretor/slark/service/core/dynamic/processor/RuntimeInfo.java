/*
 * Mutable holder for five strings passed through the constructor, each with a getter and a setter
 * and all printed by toString. No value is validated.
 */
package com.quaretor.slark.service.core.dynamic.processor;

/**
 * 运行时相关信息封装类
 */
public class RuntimeInfo {

    /**
     * 用户 Id
     */
    private String mUserId;

    /**
     * 产品 id
     */
    private String mProductId;

    /**
     * 产品版本号
     */
    private String mProductVersion;

    /**
     * 渠道 id
     */
    private String mChannelId;

    /**
     * 额外信息
     */
    private String mExtraInfo;

    /**
     * Arguments are stored in the order user, product, product version, channel and extra info;
     * because all five are String, swapping two of them still compiles without warning.
     */
    public RuntimeInfo(String mUserId, String mProductId, String mProductVersion, String mChannelId, String mExtraInfo) {
        this.mUserId = mUserId;
        this.mProductId = mProductId;
        this.mProductVersion = mProductVersion;
        this.mChannelId = mChannelId;
        this.mExtraInfo = mExtraInfo;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    public String getProductVersion() {
        return mProductVersion;
    }

    public void setProductVersion(String mProductVersion) {
        this.mProductVersion = mProductVersion;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String mExtraInfo) {
        this.mExtraInfo = mExtraInfo;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    @Override
    public String toString() {
        // A null field prints as the text null; for example, user "u1" with everything else null
        // gives RuntimeInfo{mUserId='u1', mProductId='null', mProductVersion='null',
        // mChannelId='null', mExtraInfo='null'}.
        final StringBuilder sb = new StringBuilder("RuntimeInfo{");
        sb.append("mUserId='").append(mUserId).append('\'');
        sb.append(", mProductId='").append(mProductId).append('\'');
        sb.append(", mProductVersion='").append(mProductVersion).append('\'');
        sb.append(", mChannelId='").append(mChannelId).append('\'');
        sb.append(", mExtraInfo='").append(mExtraInfo).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
