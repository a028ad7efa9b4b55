// Stand-in for Baidu's location SDK (com.baidu.location): the options the app sets. The stand-in
// uses the scan span and whether an address is wanted; the other options have no effect here.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * The type is ignored here. Baidu's SDK returns its coordinates in this type.
     */
    public void setCoorType(String type) {
    }

    /** Milliseconds between fixes; under 1000, one fix per start. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setOpenGnss(boolean open) {
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }

    public void setNeedNewVersionRgc(boolean need) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setLocationNotify(boolean notify) {
    }
}
