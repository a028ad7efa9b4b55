package com.priratro.delivery.bean;

/**
 * The answer to a position upload; its code is read as text ("401": the token is no longer valid).
 */
public class UpLoadLatLngBean {

    /**
     * Text, not a number; the listener compares it with Integer.toString(401), which is "401".
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
