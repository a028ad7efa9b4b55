// Stand-in for the mPaaS scan SDK, which no registry serves: hands the scan screen's reports to
// the callback that MPScan registered.
package com.alipay.mobile.scansdk.service;

import android.content.Context;
import android.content.Intent;

import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.android.phone.scancode.export.adapter.MPScanCallbackAdapter;
import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.alipay.android.phone.scancode.export.adapter.MPScanStarter;

import java.util.List;

public class MPScanServiceImpl implements ScanService {

    private static final MPScanServiceImpl INSTANCE = new MPScanServiceImpl();
    private MPScanCallbackAdapter callback;

    public static MPScanServiceImpl getInstance() {
        return INSTANCE;
    }

    public void setCallback(MPScanCallbackAdapter callback) {
        this.callback = callback;
    }

    /** The legacy API's report: its result goes back as the scan activity's result, not to the callback. */
    @Override
    public void notifyScanResult(boolean userIntent, Intent resultData) {
    }

    @Override
    public void notifyScanFinish(Context context, MPScanResult result, MPScanStarter starter) {
        if (callback != null) {
            callback.onScanFinish(context, result, starter);
        }
    }

    @Override
    public void notifyScanFinish(Context context, List<MPScanResult> results, MPScanStarter starter) {
        if (callback != null) {
            callback.onScanFinish(context, results, starter);
        }
    }

    @Override
    public void notifyScanError(Context context, MPScanError error) {
        if (callback != null) {
            callback.onScanError(context, error);
        }
    }

    @Override
    public void notifyScanCancel(Context context) {
        if (callback != null) {
            callback.onScanCancel(context);
        }
    }
}
