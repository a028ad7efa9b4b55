// Stand-in for the mPaaS scan SDK, which no registry serves: starts the scan screen, whose
// result goes to the callback.
package com.alipay.android.phone.scancode.export.adapter;

import android.app.Activity;
import android.content.Intent;

import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.mobile.scansdk.activity.MPaasScanActivity;
import com.alipay.mobile.scansdk.service.MPScanServiceImpl;

public class MPScan {

    public static void startMPaasScanFullScreenActivity(Activity activity, ScanRequest request, MPScanCallbackAdapter callback) {
        MPScanServiceImpl.getInstance().setCallback(callback);
        activity.startActivity(new Intent(activity, MPaasScanActivity.class));
    }
}
