// Stand-in for the mPaaS scan SDK, which no registry serves: what a scan fragment reports to
// the screen's router.
package com.alipay.mobile.scansdk.activity;

import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.mobile.mascanengine.MaScanResult;

public interface ScanRouter {

    boolean onSingleResult(MaScanResult result);

    void onScanFinish(MaScanResult result, boolean interrupted);

    void onBatchScanFinish(MaScanResult[] results, boolean interrupted);

    void onScanError(MPScanError error);

    void onScanCancel();
}
