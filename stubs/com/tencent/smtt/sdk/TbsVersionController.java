// Stand-in for Tencent's X5 web engine (com.tencent.smtt.sdk): asks no server for the latest
// kernel; it reports that no local kernel can be used.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsVersionController {

    public interface CallBack {
        void latestVersion(int version);

        void canLocalVersionUsed(int version, boolean canUse);
    }

    public static void checkVersion(Context context, CallBack callBack) {
        callBack.canLocalVersionUsed(QbSdk.getTbsVersion(context), false);
    }
}
