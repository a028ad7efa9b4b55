// Stand-in for OPPO's HeyTap push SDK (com.heytap.msp.push), which no registry serves; its push service commands devices.
package com.heytap.msp.push.mode;

public class DataMessage {

    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "DataMessage{content=" + content + "}";
    }
}
