// Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk), which no registry serves; its push service commands devices.
// A message as the SDK hands it to the app's receiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
