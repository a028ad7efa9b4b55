// Stand-in for Meizu's Flyme push SDK (com.meizu.cloud.pushsdk), which no registry serves; its push service commands devices.
// Registering hands out a push id; tags are kept per push id in the app's preferences, and each
// status goes to the app's receiver (action com.meizu.flyme.push.intent.MESSAGE) as the push service
// would send it. deliver() plays the push service for a run or test.
package com.meizu.cloud.pushsdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    static final String ACTION = "com.meizu.flyme.push.intent.MESSAGE";
    static final String EXTRA_KIND = "mz_kind";
    static final String EXTRA_PAYLOAD = "mz_payload";
    public static final String KIND_CLICKED = "clicked";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("meizu_push", Context.MODE_PRIVATE);
    }

    /**
     * The app id and key are not checked, and the status is broadcast at once. Flyme's push
     * service answers later.
     */
    public static void register(Context context, String appId, String appKey) {
        String pushId = prefs(context).getString("pushId", null);
        if (pushId == null) {
            pushId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("pushId", pushId).apply();
        }
        send(context, null, new RegisterStatus(pushId));
    }

    public static void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        Set<String> all = tags(context, pushId);
        all.addAll(Arrays.asList(tags.split(",")));
        save(context, pushId, all);
    }

    public static void unSubScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        Set<String> all = tags(context, pushId);
        all.removeAll(Arrays.asList(tags.split(",")));
        save(context, pushId, all);
    }

    public static void checkSubScribeTags(Context context, String appId, String appKey, String pushId) {
        send(context, null, new SubTagsStatus(new ArrayList<>(tags(context, pushId))));
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void clearNotification(Context context, int... ids) {
        for (int id : ids) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
    }

    /** Hands a notification to the app's receiver as the push service would: clicked for KIND_CLICKED, else arrived. */
    public static void deliver(Context context, String kind, String content) {
        send(context, kind, new MzPushMessage(content));
    }

    private static Set<String> tags(Context context, String pushId) {
        return new LinkedHashSet<>(prefs(context).getStringSet("tags_" + pushId, Collections.emptySet()));
    }

    private static void save(Context context, String pushId, Set<String> tags) {
        prefs(context).edit().putStringSet("tags_" + pushId, tags).apply();
        send(context, null, new SubTagsStatus(new ArrayList<>(tags)));
    }

    private static void send(Context context, String kind, Serializable payload) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra(EXTRA_KIND, kind).putExtra(EXTRA_PAYLOAD, payload));
    }
}
