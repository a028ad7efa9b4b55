/*
 * Defines only the body of a position upload. Every value is a string, so callers choose the
 * number format and the server gets exactly that text.
 */
package com.priratro.delivery.bean;

/**
 * The rider's position: body {latitude, longitude, appVersion, deviceToken, terminalNo}.
 */
public class UploadLocationParam extends BaseParams {

    public static class BodyBean {
        /**
         * Strings, not doubles: Double.toString gives 1.0E-4 for 0.0001, so the caller formats
         * coordinates itself.
         */
        private String latitude;
        private String longitude;
        private String appVersion;
        /**
         * deviceToken, terminalNo and appVersion are free text too; an unset one stays null.
         */
        private String deviceToken;
        private String terminalNo;

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getDeviceToken() {
            return deviceToken;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public String getTerminalNo() {
            return terminalNo;
        }

        public void setTerminalNo(String terminalNo) {
            this.terminalNo = terminalNo;
        }
    }
}
