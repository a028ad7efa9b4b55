/*
 * Plain mutable holder for an offline package's file name, app id and version, filled by the
 * constructor or directly.
 */
package com.quaretor.slark.service.mthird.model;

public class UMPNebulaOfflineInfo {
    public UMPNebulaOfflineInfo(){}
    public UMPNebulaOfflineInfo(String offline,String id,String v){
        offLineFileName = offline;
        appId = id;
        version = v;
    }
    public String offLineFileName;
    public String appId;
    public String version;
}
