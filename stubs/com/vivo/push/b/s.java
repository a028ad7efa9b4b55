// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// A command the push service sends back: the request it answers and its status.
package com.vivo.push.b;

import com.vivo.push.o;

public abstract class s extends o {

    private final String reqId;
    private final int status;

    protected s(String reqId, int status) {
        this.reqId = reqId;
        this.status = status;
    }

    public String g() {
        return reqId;
    }

    public int h() {
        return status;
    }
}
