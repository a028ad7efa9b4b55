// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// The client supports vivo and iQOO phones. Binding hands out a regId; the results of bind and tag
// deletion go through the SDK's own result tasks (com.vivo.push.d) to the app's receiver
// (the one declared for com.vivo.pushclient.action.RECEIVE), as the push service would send them.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.vivo.push.b.i_2;
import com.vivo.push.b.t;
import com.vivo.push.d.CommandTasks;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.sdk.PushMessageCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * All of this is local. The regId comes from the app's preferences, and report tells each listener
 * 0 right after running the result task. The vivo client instead sends bind and topic actions to
 * its system push service and passes on the status that service returns.
 */
public class PushClient {

    private static PushClient instance;
    private final Context context;
    private int requests;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
        e_2.a().setContext(this.context);
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER)
                || "iqoo".equalsIgnoreCase(Build.BRAND);
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        String regId = context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
        }
        report(CommandTasks.BIND, new i_2("", 0, regId, context.getPackageName()), listener);
    }

    public String getRegId() {
        return e_2.a().getRegId();
    }

    public List<String> getTopics() {
        synchronized (e_2.a()) {
            return new ArrayList<>(e_2.a().tags());
        }
    }

    /**
     * The topic stays in this process's memory and the listener hears 0 at once, while vivo's
     * client sends the topic to its push service and reports that service's answer.
     */
    public void setTopic(String topic, IPushActionListener listener) {
        synchronized (e_2.a()) {
            e_2.a().tags().add(topic);
        }
        if (listener != null) {
            listener.onStateChanged(0);
        }
    }

    public void delTopic(String topic, IPushActionListener listener) {
        report(CommandTasks.DELETE_TAGS, new t(nextRequest(listener), 0,
                Collections.singletonList("tag/" + topic), Collections.emptyList()), null);
    }

    private synchronized String nextRequest(IPushActionListener listener) {
        String reqId = "req" + (++requests);
        if (listener != null) {
            e_2.a().waitFor(reqId, listener);
        }
        return reqId;
    }

    private void report(int kind, o command, IPushActionListener listener) {
        CommandTasks.run(kind, command, receiver());
        if (listener != null) {
            listener.onStateChanged(0);
        }
    }

    private PushMessageCallback receiver() {
        List<ResolveInfo> found = context.getPackageManager().queryBroadcastReceivers(
                new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(context.getPackageName()), 0);
        try {
            if (found != null && !found.isEmpty()) {
                return (PushMessageCallback) Class.forName(found.get(0).activityInfo.name).getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            // no receiver of the app's: the results go nowhere
        }
        return new OpenClientPushMessageReceiver();
    }
}
