/*
 * Thin wrappers over Android's Log, with a fixed default tag; String.valueOf logs a null message
 * as the text "null".
 */
package com.quaretor.component.utils;

import android.util.Log;

public class UMPLog {

    private static final String TAG = "UMP";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
