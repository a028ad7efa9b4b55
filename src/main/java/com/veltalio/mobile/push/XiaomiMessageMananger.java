/*
 * Adapts the MiPush client to the IMessageManager interface behind a lazily created singleton.
 * init reads the app id and key from the application's manifest meta-data and cuts a fixed-length
 * prefix from each. It then registers with MiPush and creates a default notification channel.
 * Topic and token requests go through MiPushClient, but their results arrive later in
 * XiaomiPushReceiver. For that reason the listeners passed here are stored in that receiver's
 * static fields, where its callbacks can reach them. init must run first, because every
 * MiPushClient call uses the context it stores.
 */
package com.veltalio.mobile.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * @Description 小米推送
 */
public class XiaomiMessageMananger implements IMessageManager {

    /**
     * volatile, so that the double-checked locking in getInstance never gives another thread a
     * reference before the constructor's writes are visible.
     */
    private static volatile XiaomiMessageMananger instance = null;

    /**
     * Set only by init, and holds the Application rather than an Activity. Before init it is null,
     * and it is passed to MiPushClient as null.
     */
    private Context context;

    private static final String METADATA_APP_ID = "xiaomi.appid";    //小米推送appid的meta-data键

    private static final String METADATA_APP_KEY = "xiaomi.appkey";  //小米推送appkey的meta-data键

    /**
     * Creates a channel with id and name "default" at high importance on Android O and later. On
     * Xiaomi-branded devices nothing is created. It is called at the end of init because it needs
     * the stored context.
     */
    private void initDefaultChannel() {
        if (MessageMananger.isBrandXiaoMi()) {
            // 小米手机不创建
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "default";
                String channelName = "default";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                createNotificationChannel(channelId, channelName, importance);
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    importance);
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private XiaomiMessageMananger() {
    }

    /**
     * The first test runs without the lock, so later calls stay lock-free. The second test, inside
     * the lock, stops two threads that both saw null from each creating an instance.
     */
    public static XiaomiMessageMananger getInstance() {
        if (instance == null) {
            synchronized (XiaomiMessageMananger.class) {
                if (instance == null) {
                    instance = new XiaomiMessageMananger();
                }
            }
        }
        return instance;
    }

    /**
     * A topic that fails PushUtils.isRegular is only logged with 800204. The listener replaces any
     * earlier one in XiaomiPushReceiver, and onCommandResult later calls it with a success or
     * failure string. A null listener leaves the previous one in place.
     */
    @Override
    public void subscribe(String topic, OnSubscribeListener listener) {
        if (PushUtils.isRegular(topic)) {
            if (listener != null) {
                XiaomiPushReceiver.setOnSubscribeListener(listener);
            }
            try {
                MiPushClient.subscribe(context, topic, null);
            } catch (Exception e) {
                LogUtil.e("800201");
            }
        } else {
            LogUtil.e("800204");
        }
    }

    /**
     * Works like subscribe. The listener is stored in XiaomiPushReceiver and answered from
     * onCommandResult, and an exception thrown by the call itself is logged as 800202.
     */
    @Override
    public void unsubscribe(String topic, OnUnSubscribeListener listener) {
        if (PushUtils.isRegular(topic)) {
            if (listener != null) {
                XiaomiPushReceiver.setOnUnSubscribeListener(listener);
            }
            try {
                MiPushClient.unsubscribe(context, topic, null);
            } catch (Exception e) {
                LogUtil.e("800202");
            }
        } else {
            LogUtil.e("800204");
        }
    }

    /**
     * Answers at once with whatever MiPushClient.getAllTopic returns. Nothing is queried when the
     * listener is null.
     */
    @Override
    public void getTopic(OnGetSubscribeListener listener) {
        if (listener != null) {
            List<String> listTopic = MiPushClient.getAllTopic(context);
            listener.onTopicsReceive(listTopic);
        }
    }

    /**
     * Besides storing the listener, this passes it the receiver's stored message data at once when
     * that data is non-null.
     */
    @Override
    public void addMessageListener(IMessageListener listener) {
        if (listener != null) {
            XiaomiPushReceiver.setMessageListener(listener);
            if (XiaomiPushReceiver.getMessageData() != null) {
                listener.onMessageReceive(XiaomiPushReceiver.getMessageData());
            }
        }
    }

    /**
     * Gives the registration id at once if XiaomiPushReceiver already has it. Otherwise the
     * listener is stored there, and onReceivePassThroughMessage's sibling onReceiveRegisterResult
     * calls it when registration succeeds.
     */
    @Override
    public void getToken(ITokenReceiveListener listener) {
        if (listener != null) {
            if (XiaomiPushReceiver.getRegID() != null) {
                listener.onTokenReceive(XiaomiPushReceiver.getRegID());
            } else {
                XiaomiPushReceiver.setTokenReceiveListener(listener);
            }
        }
    }

    @Override
    public void init(Application context) {
        PushUtils.isNetWork(context);
        this.context = context;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("800102");
        }
        // If the package lookup failed, init stops here, with no registration and no default
        // channel.
        if (ai == null) {
            return;
        }
        String appId = ai.metaData.getString(METADATA_APP_ID);
        String appKey = ai.metaData.getString(METADATA_APP_KEY);
        // Both values must be non-empty before their prefixes are cut: appId loses its first 6
        // characters and appKey its first 7. A value of exactly that length becomes empty, is
        // rejected by the second check and is logged as 800102.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            // 去掉meta-data值的前缀
            appId = appId.substring(6);
            appKey = appKey.substring(7);
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                MiPushClient.registerPush(context, appId, appKey);
            } else {
                LogUtil.e("800102");
            }
        } else {
            LogUtil.e("800102");
        }
        // Runs whether or not registration happened, as long as the application info was found.
        initDefaultChannel();
    }

    @Override
    public void clearNotification(int notifyId) {
        MiPushClient.clearNotification(context, notifyId);
    }

    @Override
    public void clearNotification() {
        MiPushClient.clearNotification(context);
    }

    /**
     * Does nothing for this provider; registration is done in init.
     */
    @Override
    public void connect(Activity activity) {
    }

    /**
     * Unlike the listener overload, an invalid topic is dropped without logging, and exceptions
     * from MiPushClient are not caught.
     */
    @Override
    public void subscribe(String topic) {
        if (PushUtils.isRegular(topic)) {
            MiPushClient.subscribe(context, topic, null);
        }
    }

    @Override
    public void unsubscribe(String topic) {
        if (PushUtils.isRegular(topic)) {
            MiPushClient.unsubscribe(context, topic, null);
        }
    }

    @Override
    public Class getStartActivity(Context context) {
        return PushUtils.getStartActivity(context);
    }

    /**
     * Reads the receiver's static flag, which onReceivePassThroughMessage resets to false.
     */
    @Override
    public boolean isStartFromMessageNotify() {
        LogUtil.i("isStartFromMessageNotify--------------:");
        boolean isStartfromNotify = XiaomiPushReceiver.isStartfromMessageNotify();
        return isStartfromNotify;
    }
}
