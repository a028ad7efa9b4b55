// Stand-in for the mPaaS scan SDK, which no registry serves: the scan screen, as the scan's
// callback gets it.
package com.alipay.android.phone.scancode.export.adapter;

public interface MPScanStarter {
}
