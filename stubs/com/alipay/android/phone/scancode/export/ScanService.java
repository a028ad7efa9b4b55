// Stand-in for the mPaaS scan SDK, which no registry serves: where the scan screen reports.
package com.alipay.android.phone.scancode.export;

import android.content.Context;
import android.content.Intent;

import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.alipay.android.phone.scancode.export.adapter.MPScanStarter;

import java.util.List;

public interface ScanService {

    void notifyScanResult(boolean userIntent, Intent resultData);

    void notifyScanFinish(Context context, MPScanResult result, MPScanStarter starter);

    void notifyScanFinish(Context context, List<MPScanResult> results, MPScanStarter starter);

    void notifyScanError(Context context, MPScanError error);

    void notifyScanCancel(Context context);
}
