// Stand-in for vivo's push SDK (com.vivo.push), which no registry serves; its push service commands devices.
// The app's receiver of the SDK's results.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class OpenClientPushMessageReceiver extends BroadcastReceiver implements PushMessageCallback {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
    }

    @Override
    public void onBind(Context context, int code, String appId) {
    }

    @Override
    public void onUnBind(Context context, int code, String appId) {
    }

    @Override
    public void onDelTags(Context context, int code, List<String> tags, List<String> failedTags, String requestId) {
    }
}
