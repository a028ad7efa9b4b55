// Stand-in for the mPaaS scan SDK, which no registry serves: immersive scan screens are not
// supported here.
package com.alipay.mobile.scansdk.util;

public class ImmersionSupport {

    public static boolean isSupported() {
        return false;
    }
}
