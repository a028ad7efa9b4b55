package com.veltalio.mobile.push.utils;

import android.util.Log;

/** The push library's log, written while DEBUG is on. */
public class LogUtil {

    private static final String TAG = "VeltalioPush";
    /**
     * Public and mutable, so the app can turn the log off at run time.
     */
    public static boolean DEBUG = true;

    public static void i(String msg) {
        if (DEBUG) {
            // String.valueOf logs null as "null".
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    /** An error caught while handling a push. */
    public static void eCatch(String msg) {
        // Written through e, so it is silent as well while DEBUG is off.
        e("catch: " + msg);
    }
}
