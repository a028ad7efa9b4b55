// Stand-in for Tencent's X5 web engine (com.tencent.smtt.sdk), which no registry serves: the
// members that SlarkInitImpl calls. There is no X5 kernel here; the system WebView is the engine,
// so no kernel is ever installed and nothing is downloaded.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static void enableX5WithoutRestart() {
    }

    public static void usePrivateCDN() {
    }

    /** No kernel is downloaded or installed, so the listener is never told anything. */
    public static void setTbsListener(TbsListener tbsListener) {
    }

    public static void preInit(Context context, PreInitCallback callback) {
        preInit(context, false, callback);
    }

    /** Reports the system WebView: the core is ready, and it is not X5. */
    public static void preInit(Context context, boolean force, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    /** No X5 kernel is installed. */
    public static int getTbsVersion(Context context) {
        return 0;
    }
}
