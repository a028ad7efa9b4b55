// Stand-in for the mPaaS scan SDK, which no registry serves: a scan's request (the
// defaults: a full-screen code scan).
package com.alipay.android.phone.scancode.export;

public class ScanRequest {
}
