/*
 * Forwards to Android's Log at debug, warning and error levels, and logs a null message as the
 * text "null".
 */
package com.quaretor.slark.service.core.util;

import android.os.Build;
import android.util.Log;

public class H5Log {

    /**
     * Text of the form manufacturer|model|SDK level, read once when the class loads.
     */
    public static final String CURRENT_DEVICE_SPEC =
            Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT;

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
