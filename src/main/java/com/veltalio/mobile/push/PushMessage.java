package com.veltalio.mobile.push;

/**
 * A push handed to the app: its type ("notify" for a notification click, "passthrough") and its
 * decrypted data.
 */
public class PushMessage {

    /**
     * Either field may be null when the broadcast lacked that extra.
     */
    private final String type;
    private final String data;

    public PushMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
