package com.veltalio.mobile.push.topic;

/** The app's credentials for OPPO's push server: its app key and master secret. */
public class AppSecretKey {

    private String appKey;
    /**
     * Never sent as it is; it only enters the signature input.
     */
    private String masterSecret;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getMasterSecret() {
        return masterSecret;
    }

    public void setMasterSecret(String masterSecret) {
        this.masterSecret = masterSecret;
    }
}
