package com.quaretor.slark.service.core.appcenter.model;

/**
 * One offline H5 package of the update check's answer.
 */
public class NewAppInfo {

    public String appId;
    public String version;
    public String downloadUrl;
}
