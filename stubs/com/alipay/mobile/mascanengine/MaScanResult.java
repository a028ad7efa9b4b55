// Stand-in for the mPaaS scan SDK, which no registry serves: a code the engine read.
package com.alipay.mobile.mascanengine;

public class MaScanResult {

    public MaScanType type;
    public String text;

    public MaScanResult(MaScanType type, String text) {
        this.type = type;
        this.text = text;
    }
}
