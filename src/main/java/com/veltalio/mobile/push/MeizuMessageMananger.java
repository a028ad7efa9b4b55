/*
 * Implements IMessageManager on top of the Meizu push SDK. init reads the app id and key from
 * manifest meta-data, strips their prefixes, registers with PushManager and creates a default
 * notification channel. The push id arrives later through MeizuPushReceiver.onRegisterStatus, and
 * getToken either returns that cached id or leaves the listener with the receiver. Tag calls need
 * that id and drop its "6_" prefix with substring(2) before passing the raw push id to the SDK.
 */
package com.veltalio.mobile.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;

public class MeizuMessageMananger  implements IMessageManager {
    /**
     * Empty until init reads them, and still empty if the meta-data is missing, in which case
     * registration is skipped.
     */
    String appId = "";
    String appKey = "";
    private Context context;

    /**
     * Package-private, so only code in this package can create an instance.
     */
    MeizuMessageMananger() {
    }

    // 非小米机型在 Android 8.0 及以上创建默认通知渠道
    private void createDefaultChannelIfNeeded() {
        // Xiaomi devices get no channel from this class, and devices below API 26 get none either.
        if (MessageMananger.isBrandXiaoMi()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id and its visible name are both "default", with high importance.
            createNotificationChannel("default", "default", importance);
        }
    }


    @Override
    public void addMessageListener(IMessageListener mListener) {
    }

    @Override
    public void clearNotification() {
        PushManager.clearNotification(context);
    }

    @Override
    public void connect(Activity context) {

    }

    @Override
    public Class getStartActivity(Context mContext) {
        return PushUtils.getStartActivity(mContext);
    }

    @Override
    public void getToken(ITokenReceiveListener listener) {
        // A null listener is ignored. A cached id is delivered at once, and otherwise the listener
        // waits in MeizuPushReceiver for onRegisterStatus.
        if(listener!=null) {
            if (MeizuPushReceiver.getRegID() != null) {
                listener.onTokenReceive(MeizuPushReceiver.getRegID());
            }else {
                MeizuPushReceiver.setTokenReceiveListener(listener);
            }
        }
    }

    @Override
    public void getTopic(OnGetSubscribeListener listener) {
        // Without a push id or a listener, nothing happens. The tag list comes back through
        // MeizuPushReceiver.onSubTagsStatus; for example, a regID of "6_abc" queries with "abc".
        if(MeizuPushReceiver.getRegID()!=null&&listener!=null){
            MeizuPushReceiver.setOnGetsubscribeListener(listener);
            PushManager.checkSubScribeTags(context,appId,appKey,MeizuPushReceiver.getRegID().substring(2));
        }
    }

    @Override
    public void init(Application application) {
        // Stores the Application itself as the context used by all later SDK and notification
        // calls.
        this.context = application;
        PushUtils.isNetWork(application);
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            // getString returns null for a missing key, which the isEmpty checks below handle. A
            // null metaData bundle throws instead and lands in the catch.
            appId = appInfo.metaData.getString("meizu.appid");
            appKey = appInfo.metaData.getString("meizu.appkey");
            // 去掉 meta-data 值的前缀
            if (!TextUtils.isEmpty(appId)){
                // Six characters are cut from the id and seven from the key. A shorter value
                // throws, and the catch then skips both registration and channel creation.
                appId = appId.substring(6);
            }
            if (!TextUtils.isEmpty(appKey)){
                appKey = appKey.substring(7);
            }
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)){
                PushManager.register(context, appId, appKey);
            }else {
                LogUtil.e("ConstCode : 800102");
            }

            // Runs even when registration was skipped for missing credentials, but not after an
            // exception.
            createDefaultChannelIfNeeded();


        }catch (Exception error) {
            LogUtil.e(error.getMessage());
            LogUtil.e("ConstCode : 800102");
        }
    }

    @Override
    public boolean isStartFromMessageNotify() {
        LogUtil.i("isStartFromMessageNotify--------------:");
        // Always reports true, whatever launched the app.
        return true;
    }

    @Override
    public void subscribe(String tag, final OnSubscribeListener listener) {
        // An invalid tag is logged with code 800204. A valid tag is sent only once a push id
        // exists, and before that it is dropped without notice.
        if(PushUtils.isRegular(tag)) {
            // Their state is never reported to the listener.
            if(MeizuPushReceiver.getRegID()!=null) PushManager.subScribeTags(context, appId, appKey, MeizuPushReceiver.getRegID().substring(2), tag);
        }else{
            LogUtil.e("ConstCode : 800204");
        }
    }

    @Override
    public void unsubscribe(String tag,final OnUnSubscribeListener listener) {
        if(PushUtils.isRegular(tag)) {
            if(MeizuPushReceiver.getRegID()!=null) PushManager.unSubScribeTags(context, appId, appKey, MeizuPushReceiver.getRegID().substring(2), tag);
        }else{
            LogUtil.e("ConstCode : 800204");
        }

    }

    @Override
    public void clearNotification(int notifyID) {
        PushManager.clearNotification(context,notifyID);
    }

    private void createNotificationChannel(String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Same checks as the listener variant, except that invalid tags are dropped without a log.
     */
    @Override
    public void subscribe(String tag) {
        if(PushUtils.isRegular(tag)) {
            if(MeizuPushReceiver.getRegID()!=null) {
                PushManager.subScribeTags(context, appId, appKey, MeizuPushReceiver.getRegID().substring(2), tag);
            }
        }
    }

    @Override
    public void unsubscribe(String tag) {
        if(PushUtils.isRegular(tag)) {
            if(MeizuPushReceiver.getRegID()!=null) PushManager.unSubScribeTags(context, appId, appKey, MeizuPushReceiver.getRegID().substring(2), tag);
        }
    }

}
