// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// The answer to a bind or unbind: the client's token and the app id.
package com.vivo.push.b;

public class i_2 extends s {

    private final String clientToken;
    private final String appId;

    public i_2(String reqId, int status, String clientToken, String appId) {
        super(reqId, status);
        this.clientToken = clientToken;
        this.appId = appId;
    }

    public String e() {
        return clientToken;
    }

    public String d() {
        return appId;
    }
}
