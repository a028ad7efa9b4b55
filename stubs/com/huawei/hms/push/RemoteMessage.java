// Stand-in for Huawei's HMS push SDK, which no registry serves; its push service commands devices.
package com.huawei.hms.push;

public class RemoteMessage {

    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
