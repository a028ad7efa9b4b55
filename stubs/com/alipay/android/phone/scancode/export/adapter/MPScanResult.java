// Stand-in for the mPaaS scan SDK, which no registry serves: a scanned code.
package com.alipay.android.phone.scancode.export.adapter;

import android.text.TextUtils;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MaScanType;

public class MPScanResult {

    private final String text;
    private final MaScanType maScanType;

    private MPScanResult(String text, MaScanType maScanType) {
        this.text = text;
        this.maScanType = maScanType;
    }

    /** Null when nothing was read. */
    public static MPScanResult fromMaScanResult(MaScanResult result) {
        return result == null || TextUtils.isEmpty(result.text) ? null : new MPScanResult(result.text, result.type);
    }

    public String getText() {
        return text;
    }

    public MaScanType getMaScanType() {
        return maScanType;
    }
}
