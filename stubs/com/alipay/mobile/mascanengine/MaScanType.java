// Stand-in for the mPaaS scan SDK, which no registry serves: the kinds of code.
package com.alipay.mobile.mascanengine;

public enum MaScanType {
    PRODUCT, MEDICINE, EXPRESS, QR, TB_ANTI_FAKE, DM
}
