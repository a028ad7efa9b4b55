// Stand-in for the mPaaS scan SDK, which no registry serves: why a scan failed.
package com.alipay.android.phone.scancode.export.adapter;

public class MPScanError {
}
