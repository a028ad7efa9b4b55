// Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk), which no registry serves; its push service commands devices.
// This one keeps the registration id and topics in the app's preferences and reports each
// command's result to the app's receiver; deliver() plays the push service's part for a run or
// test, handing a message to the receiver as it arrives, is clicked, or passes through.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String KIND_PASS_THROUGH = "passthrough";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = prefs(context).getString("regId", null);
        if (regId == null) {
            // The regId is made on the device and kept in the app's preferences here; Xiaomi's SDK
            // gets it from its push service.
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("regId", regId).apply();
        }
        command(context, COMMAND_REGISTER, regId);
    }

    public static void subscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet("topics", Collections.emptySet()));
        topics.add(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
        command(context, COMMAND_SUBSCRIBE_TOPIC, topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet("topics", Collections.emptySet()));
        topics.remove(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
        command(context, COMMAND_UNSUBSCRIBE_TOPIC, topic);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(prefs(context).getStringSet("topics", Collections.emptySet()));
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void clearNotification(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }

    /** Hands a message to the app's receiver as the push service would: kind is KIND_PASS_THROUGH, KIND_ARRIVED or KIND_CLICKED. */
    public static void deliver(Context context, String kind, String content) {
        send(context, kind, new MiPushMessage(content));
    }

    private static void command(Context context, String command, String argument) {
        // Every command reports result code 0 here, so none ever fails, unlike with Xiaomi's
        // service.
        send(context, command, new MiPushCommandMessage(command, Collections.singletonList(argument), 0L));
    }

    private static void send(Context context, String kind, Serializable payload) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload));
    }
}
