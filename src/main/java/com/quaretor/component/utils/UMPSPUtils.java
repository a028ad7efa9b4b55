/*
 * Keeps every value as a string in one private preferences file shared by all callers.
 */
package com.quaretor.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The component's key-value store; its callers keep strings.
 */
public class UMPSPUtils {

    private static final String FILE_NAME = "ump_sp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // Values are stored via toString, so an Integer 5 reads back as the string "5"; putString
        // with null removes the key, and apply writes to disk asynchronously.
        prefs(context).edit().putString(key, value == null ? null : value.toString()).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        // defaultValue must be a String or null, or the cast throws ClassCastException.
        return prefs(context).getString(key, (String) defaultValue);
    }
}
