package com.veltalio.mobile.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push receiver: the vendor channels broadcast every push to it with the extras
 * PushType and MessagData.
 */
public abstract class PFPJPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An extra that is missing comes through as null.
        PushMessage message = new PushMessage(intent.getStringExtra("PushType"), intent.getStringExtra("MessagData"));
        // Any type other than "passthrough", null included, is handled as a notification click.
        if ("passthrough".equals(message.getType())) {
            onReceivePassThroughMessage(context, message);
        } else {
            onNotificationMessageClicked(context, message);
        }
    }

    /**
     * Both handlers do nothing by default, so subclasses override the kinds they need.
     */
    public void onNotificationMessageClicked(Context context, PushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, PushMessage message) {
    }
}
