// Stand-in for Baidu's location SDK (com.baidu.location): the options the app sets. The stand-in
// reads the scan span and whether an address is wanted; the rest are kept as given.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean openGnss;
    boolean needAddress;
    boolean ignoreKillProcess = true;
    int wifiCacheTimeOut;
    boolean needNewVersionRgc;
    boolean enableSimulateGps;
    boolean onceLocation;
    boolean locationNotify;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    /** Milliseconds between fixes; under 1000, one fix per start. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setOpenGnss(boolean open) {
        openGnss = open;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        ignoreKillProcess = ignore;
    }

    public void setWifiCacheTimeOut(int timeOut) {
        wifiCacheTimeOut = timeOut;
    }

    public void setNeedNewVersionRgc(boolean need) {
        needNewVersionRgc = need;
    }

    public void setEnableSimulateGps(boolean enable) {
        enableSimulateGps = enable;
    }

    public void setOnceLocation(boolean once) {
        onceLocation = once;
    }

    public void setLocationNotify(boolean notify) {
        locationNotify = notify;
    }
}
