// Stand-in for Meizu's Flyme push SDK (com.meizu.cloud.pushsdk), which no registry serves; its push service commands devices.
package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

public class MzPushMessage implements Serializable {

    private final String content;

    public MzPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
