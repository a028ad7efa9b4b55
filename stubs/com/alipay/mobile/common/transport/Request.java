// Stand-in for mPaaS's transport request (com.alipay.mobile.common.transport), which no registry
// serves: the one member that RequestInfo calls. No mPaaS transport runs here, so a request has
// nothing in flight to stop.
package com.alipay.mobile.common.transport;

public class Request {

    public void cancel() {
    }
}
