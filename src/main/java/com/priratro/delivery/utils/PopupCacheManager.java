/*
 * A process-wide singleton over a private SharedPreferences file that holds at most one JSON
 * string under a single key, which callers store, test for, read and remove once shown.
 */
package com.priratro.delivery.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one accept-order popup (TaskQueryRetData as JSON) that could not be shown yet, until the
 * H5 screen comes to the front.
 */
public class PopupCacheManager {

    private static final String PREFS = "popup_cache";
    private static final String KEY_DATA = "popup_data";
    private static PopupCacheManager instance;
    private final SharedPreferences prefs;

    private PopupCacheManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot build two instances; the application context keeps
     * the singleton from holding an activity.
     */
    public static synchronized PopupCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new PopupCacheManager(context);
        }
        return instance;
    }

    public boolean isPending() {
        return prefs.contains(KEY_DATA);
    }

    public String getPopupData() {
        return prefs.getString(KEY_DATA, null);
    }

    /**
     * commit writes before returning, and a second call replaces the earlier entry because only
     * one key is used.
     */
    public void cachePopupData(String json) {
        prefs.edit().putString(KEY_DATA, json).commit();
    }

    public void clearCache() {
        prefs.edit().remove(KEY_DATA).commit();
    }
}
