// Stand-in for the mPaaS scan SDK, which no registry serves: the scan screen, which can scan
// again.
package com.alipay.android.phone.scancode.export.adapter;

public interface MPScanStarter {

    void restart();
}
