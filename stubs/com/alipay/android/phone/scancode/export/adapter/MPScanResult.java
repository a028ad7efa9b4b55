// Stand-in for the mPaaS scan SDK, which no registry serves: a scanned code.
package com.alipay.android.phone.scancode.export.adapter;

import android.text.TextUtils;

import com.alipay.mobile.mascanengine.MaScanResult;

public class MPScanResult {

    private final String text;

    private MPScanResult(String text) {
        this.text = text;
    }

    /** Null when nothing was read. */
    public static MPScanResult fromMaScanResult(MaScanResult result) {
        return result == null || TextUtils.isEmpty(result.text) ? null : new MPScanResult(result.text);
    }

    public String getText() {
        return text;
    }
}
