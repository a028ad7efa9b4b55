// Stand-in for the mPaaS scan SDK, which no registry serves: the scan's callback; the caller
// overrides what it wants.
package com.alipay.android.phone.scancode.export.adapter;

import android.content.Context;

import java.util.List;

public class MPScanCallbackAdapter {

    public boolean onScanFinish(Context context, MPScanResult result, MPScanStarter starter) {
        return false;
    }

    public boolean onScanFinish(Context context, List<MPScanResult> results, MPScanStarter starter) {
        return false;
    }

    public boolean onScanError(Context context, MPScanError error) {
        return false;
    }

    public void onScanCancel(Context context) {
    }
}
