/*
 * Handles Meizu push SDK callbacks and keeps their results in static fields that
 * MeizuMessageMananger reads and sets. onRegisterStatus stores the push id as regID with a "6_"
 * prefix and notifies the token listener. onSubTagsStatus converts the tag list into names for the
 * get-subscribe listener. A clicked notification has its content decrypted with PushUtils and is
 * broadcast to a receiver class inside the app's own package. The other callbacks do nothing.
 */
package com.veltalio.mobile.push;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;

import java.util.ArrayList;
import java.util.List;

public class MeizuPushReceiver extends MzPushMessageReceiver {
    /**
     * Null until the first onRegisterStatus. The "6_" prefix added there is what
     * MeizuMessageMananger removes with substring(2).
     */
    private static String regID;
    private static ITokenReceiveListener tokenReceiveListener;
    private static OnGetSubscribeListener onGetSubscribeListener;
    private static OnSubscribeListener onSubscribeListener;
    private static OnUnSubscribeListener onUnSubscribeListener;

    public static String getRegID() {
        return regID;
    }

    public static void setOnGetsubscribeListener(OnGetSubscribeListener onGetsubscribeListener) {
        MeizuPushReceiver.onGetSubscribeListener = onGetsubscribeListener;
    }

    public static void setOnSubscribeListener(OnSubscribeListener onSubscribeListener) {
        MeizuPushReceiver.onSubscribeListener = onSubscribeListener;
    }

    public static void setOnUnSubscribeListener(OnUnSubscribeListener onUnSubscribeListener) {
        MeizuPushReceiver.onUnSubscribeListener = onUnSubscribeListener;
    }

    public static void setTokenReceiveListener(ITokenReceiveListener listener) {
        tokenReceiveListener = listener;
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // A push id of "abc" becomes "6_abc". The token listener is kept after being called, so a
        // later registration reaches it again.
        regID = "6_" +registerStatus.getPushId();
        if (tokenReceiveListener != null) {
            tokenReceiveListener.onTokenReceive(regID);
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        // Only a non-empty list reaches the listener, so a null or empty tag list produces no
        // callback at all.
        if (onGetSubscribeListener != null) {
            List<SubTagsStatus.Tag> list = subTagsStatus.getTagList();
            if (list != null) {
                if (list.size() > 0) {
                    List<String> listTag = new ArrayList<String>();
                    for (SubTagsStatus.Tag tag : list) {
                        listTag.add(tag.getTagName());
                    }
                    onGetSubscribeListener.onTopicsReceive(listTag);
                }
            }

        }

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        LogUtil.i("=====onNotificationClicked====:" );
        PushUtils.getPubilcKey(context);
        String content = mzPushMessage.getContent();
        // The forwarded text is the result of PushUtils.RSAdecrypt with the key from getPubilcKey,
        // not the raw SDK content.
        content = PushUtils.RSAdecrypt(PushUtils.getPubilcKey(context),content,1);
        try{
            String processName = PushUtils.getAppProcessName(context);
            // The target is built from the process name. If the process name were a.b, the target
            // would be a.b.pfpj.PFPJPushManangerReceiver.
            String className = processName+".pfpj.PFPJPushManangerReceiver";
            // If that class does not exist, forName throws and the catch skips the broadcast.
            Class.forName(className);
            Intent i = new Intent();
            i.setAction(className);
            // Setting an explicit component sends the broadcast only to that receiver class, with
            // PushType "notify" and the decrypted content in MessagData.
            i.setClassName(processName, className);
            i.putExtra("PushType", "notify");
            i.putExtra("MessagData", content);
            context.sendBroadcast(i);
        }catch (Exception e){
            LogUtil.e("xiaomi notification sendBroadcast exception::;"+e.getMessage());
        }

    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {

    }
}
