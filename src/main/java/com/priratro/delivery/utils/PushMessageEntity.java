package com.priratro.delivery.utils;

/**
 * A push's payload (its task: mainId, msgType) and, in the pass-through history, the message and
 * the time it came.
 */
public class PushMessageEntity {

    /**
     * Gson fills these by field name, so renaming a field changes the JSON it reads and writes.
     */
    private String mainId;
    private String msgType;
    private String data;
    private String time;

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
