// Stand-in for Huawei's HMS push SDK, which no registry serves; its push service commands devices.
// Topic subscriptions, kept in the app's preferences.
package com.huawei.hms.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Topics are kept only in the app's preferences and each task is already finished when returned,
 * while the HMS kit sends subscriptions to its push server and completes the task later.
 */
public class HmsMessaging {

    private final SharedPreferences prefs;

    private HmsMessaging(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("hms_push", Context.MODE_PRIVATE);
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public Task<Void> subscribe(String topic) {
        return change(topic, true);
    }

    public Task<Void> unsubscribe(String topic) {
        return change(topic, false);
    }

    private Task<Void> change(String topic, boolean add) {
        if (topic == null || topic.isEmpty()) {
            return new Task<>(false);
        }
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", Collections.emptySet()));
        boolean changed = add ? topics.add(topic) : topics.remove(topic);
        prefs.edit().putStringSet("topics", topics).apply();
        return new Task<>(changed || add);
    }
}
