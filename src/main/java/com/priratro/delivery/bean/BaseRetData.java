package com.priratro.delivery.bean;

import java.io.Serializable;

/**
 * A gateway answer with no result: its code (200 on success) and message.
 */
public class BaseRetData implements Serializable {

    /**
     * An int, so an answer without a code leaves it 0, never null.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
