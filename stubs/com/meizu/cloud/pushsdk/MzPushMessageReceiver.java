// Stand-in for Meizu's Flyme push SDK (com.meizu.cloud.pushsdk), which no registry serves; its push service commands devices.
// The app's receiver: PushManager broadcasts each status or message to it, and it hands them to
// the callbacks.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * onReceive here reaches only the register, tag and notification callbacks, so onUnRegisterStatus,
 * onSubAliasStatus and onPushStatus are never called, unlike the Flyme receiver, which calls them
 * when the push service reports those results.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra(PushManager.EXTRA_PAYLOAD);
        if (payload instanceof RegisterStatus) {
            onRegisterStatus(context, (RegisterStatus) payload);
        } else if (payload instanceof SubTagsStatus) {
            onSubTagsStatus(context, (SubTagsStatus) payload);
        } else if (payload instanceof MzPushMessage) {
            if (PushManager.KIND_CLICKED.equals(intent.getStringExtra(PushManager.EXTRA_KIND))) {
                onNotificationClicked(context, (MzPushMessage) payload);
            } else {
                onNotificationArrived(context, (MzPushMessage) payload);
            }
        }
    }

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onNotificationClicked(Context context, MzPushMessage message);

    public abstract void onNotificationArrived(Context context, MzPushMessage message);
}
