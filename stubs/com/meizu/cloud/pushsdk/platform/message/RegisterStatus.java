// Stand-in for Meizu's Flyme push SDK (com.meizu.cloud.pushsdk), which no registry serves; its push service commands devices.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class RegisterStatus implements Serializable {

    private final String pushId;

    public RegisterStatus(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }
}
