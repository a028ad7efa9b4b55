/*
 * Runs OPPO (HeyTap) push for the app. init registers with the HeyTap SDK using keys from the
 * manifest metadata, and the registration callback stores the id twice: raw, for topic calls, and
 * with a "4_" prefix, for token listeners. Each topic operation runs on a new thread through
 * OppoTopicUtils with an operation code: 1 subscribes, 2 unsubscribes and 3 lists. These
 * operations need init to have run, since context, appSecretKey and token are set by it. When
 * isSupportPush reports no support, init, getToken, getTopic, subscribe and unsubscribe hand the
 * call to the Xiaomi manager.
 */
package com.veltalio.mobile.push;

import com.alibaba.fastjson.JSON;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.veltalio.mobile.push.topic.AppSecretKey;
import com.veltalio.mobile.push.topic.OppoTopicUtils;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPPOMessageMananger implements IMessageManager {
    /**
     * Prefixed token shared by all instances. It is null until onRegister succeeds; after that,
     * getToken answers from it at once.
     */
    private static  String OPPO_TOKEN;
    private static volatile OPPOMessageMananger instance = null;
    /**
     * Only one waiting listener is kept, so a second getToken before registration replaces the
     * first; the field is not cleared after use.
     */
    private static ITokenReceiveListener tokenReceiveListener;
    /**
     * Manifest metadata keys read by init.
     */
    private static final String OPPO_APP_KEY = "oppo.appkey";
    private static final String OPPO_APP_SECRET = "oppo.appSecret";
    private static final String OPPO_APP_ID = "oppo.appid";
    private static final String OPPO_APP_MS = "oppo.masterSecret";
    private Context context;
    /**
     * App key and master secret passed to OppoTopicUtils; filled in by init.
     */
    private AppSecretKey appSecretKey = new AppSecretKey();
    /**
     * Raw registration id without the prefix, used by topic calls. It stays null until
     * registration succeeds, so a topic call made before then passes null.
     */
    private String token = null;

    private OPPOMessageMananger() {
    }

    /**
     * Creates a high-importance channel with id and name "default" on Android 8.0 and later. It
     * needs context, which init sets before calling it.
     */
    private void createDefaultChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("default", "default", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    private void createNotificationChannel(String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }


    /**
     * Creates the single instance lazily under the class lock; the volatile field lets the
     * unlocked first check see a fully built object.
     */
    public static OPPOMessageMananger getInstance() {
        if (instance == null) {
            synchronized (OPPOMessageMananger.class) {
                if (instance == null) {
                    instance = new OPPOMessageMananger();
                }
            }
        }
        return instance;
    }

    public static void setTokenReceiveListener(ITokenReceiveListener l) {
        tokenReceiveListener = l;
    }

    @Override
    public void clearNotification() {
        HeytapPushManager.clearNotifications();
    }

    @Override
    public Class getStartActivity(Context context){
        return PushUtils.getStartActivity(context);
    }

    @Override
    public void getToken(ITokenReceiveListener l) {
        // Answers at once with the cached prefixed token, or leaves the listener for onRegister to
        // call. A null listener is ignored.
        if (!HeytapPushManager.isSupportPush(context)) {
            XiaomiMessageMananger.getInstance().getToken(l);
            return;
        }
        if (l != null) {
            if (OPPO_TOKEN != null) {
                l.onTokenReceive(OPPO_TOKEN);
            } else {
                setTokenReceiveListener(l);
            }
        }
    }

    @Override
    public void getTopic(final OnGetSubscribeListener l) {
        if (!HeytapPushManager.isSupportPush(context)) {
            XiaomiMessageMananger.getInstance().getTopic(l);
            return;
        }
        // Runs on a new thread, so the listener is called on that thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OppoTopicUtils topicUtils = new OppoTopicUtils(context);
                // Operation 3 lists subscriptions. The reply is read as JSON whose data field,
                // taken as text, holds an object with a tags array; each element of that array
                // carries a tag string.
                String SubTopic = topicUtils.operateTopic(appSecretKey, token, "topic", 3);
                List<String> listsubtopic = new ArrayList<String>();

                LogUtil.i(SubTopic);
                try {
                    JSONObject repStatus = new JSONObject(SubTopic);
                    if (repStatus.has("data")) {
                        JSONObject topicdata = new JSONObject(repStatus.getString("data"));
                        if (topicdata.has("tags")) {
                            JSONArray topicarry = topicdata.getJSONArray("tags");
                            for (int i = 0; i < topicarry.length(); i++) {
                                listsubtopic.add(topicarry.optJSONObject(i).getString("tag"));
                                LogUtil.i(topicarry.optJSONObject(i).getString("tag"));
                            }
                            // The listener is called only when both data and tags exist; an empty
                            // tags array gives an empty list. A parse error is logged, and the
                            // listener is not called.
                            if (l != null) {
                                l.onTopicsReceive(listsubtopic);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void init(Application application) {
        // HeytapPushManager.init comes before the support check, and context is set before that
        // check so the check and all later methods use the application context.
        PushUtils.isNetWork(application);
        HeytapPushManager.init(application, false);
        context = application;

        if (!HeytapPushManager.isSupportPush(context)) {
            XiaomiMessageMananger.getInstance().init(application);
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The three metadata values lose their first 7, 10 and 13 characters. A missing key or
            // a shorter value throws, the catch logs it, and register is never reached, so
            // OPPO_TOKEN stays null.
            String strapp_key = info.metaData.getString(OPPO_APP_KEY).substring(7);
            String strapp_secret = info.metaData.getString(OPPO_APP_SECRET).substring(10);
            String strapp_ms = info.metaData.getString(OPPO_APP_MS).substring(13);
            appSecretKey.setAppKey(strapp_key);
            appSecretKey.setMasterSecret(strapp_ms);
            // The result arrives later through mPushCallback.onRegister.
            HeytapPushManager.register(application, strapp_key, strapp_secret,mPushCallback);
            HeytapPushManager.requestNotificationPermission();
            createDefaultChannel();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            LogUtil.e("800102");
        }
    }

    /**
     * Only onRegister acts: codes 14 and 15 are logged, and other codes and the remaining
     * callbacks do nothing.
     */
    private ICallBackResultService mPushCallback = new ICallBackResultService() {
        @Override
        public void onRegister(int code, String registerId) {
            switch (code) {
                case 0: {
                    // For example, registerId "abc" gives OPPO_TOKEN "4_abc" for listeners and
                    // token "abc" for topic calls.
                    OPPO_TOKEN = "4_" + registerId;
                    token = registerId;
                    if (tokenReceiveListener != null) {
                        tokenReceiveListener.onTokenReceive(OPPO_TOKEN);
                    }
                    LogUtil.i(registerId);
                    break;
                }
                case 14: {
                    LogUtil.e("800101");
                    break;
                }
                case 15: {
                    LogUtil.e("800102");
                    break;
                }
                default: {
                }
            }
        }

        @Override
        public void onGetPushStatus(int code, int status) {
        }

        @Override
        public void onSetPushTime(int code, String result) {

        }

        @Override
        public void onUnRegister(int code) {
        }

        @Override
        public void onError(int code, String message) {

        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
        }
    };

    @Override
    public void connect(Activity activity) {
    }

    @Override
    public void addMessageListener(IMessageListener l) {

    }

    @Override
    public boolean isStartFromMessageNotify() {
        return false;
    }

    @Override
    public void subscribe(final String topic, final OnSubscribeListener l) {
        if (!HeytapPushManager.isSupportPush(context)) {
            XiaomiMessageMananger.getInstance().subscribe(topic, l);
            return;
        }
        // A topic that fails PushUtils.isRegular is not sent; an error code is logged and the
        // listener is not called.
        if (PushUtils.isRegular(topic)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OppoTopicUtils topicUtils = new OppoTopicUtils(context);
                    // Operation 1 subscribes. The listener is told the server's result.
                    String da = topicUtils.operateTopic(appSecretKey, token, topic, 1);
                    LogUtil.i(da);
                    if (l != null)
                        l.onSubscribeTopic(isDone(da) ? "订阅成功" : "订阅失败");
                }
            }).start();
        } else {
            LogUtil.e("800204");
        }
    }

    @Override
    public void unsubscribe(final String topic, final OnUnSubscribeListener l) {
        if (!HeytapPushManager.isSupportPush(context)) {
            XiaomiMessageMananger.getInstance().unsubscribe(topic, l);
            return;
        }
        if (PushUtils.isRegular(topic)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OppoTopicUtils topicUtils = new OppoTopicUtils(context);
                    // Operation 2 unsubscribes. The listener is told the server's result.
                    String da = topicUtils.operateTopic(appSecretKey, token, topic, 2);
                    if (l != null)
                        l.onUnSubscribeTopic(isDone(da) ? "退订成功" : "退订失败");
                }
            }).start();
        } else {
            LogUtil.e("800204");
        }
    }

    /** Whether the push server answered a topic call with code 0. */
    private static boolean isDone(String reply) {
        try {
            // A reply that is null or not JSON counts as failure. fastjson's getIntValue reads a
            // missing code as 0, so a reply with no code field counts as success.
            return reply != null && JSON.parseObject(reply).getIntValue("code") == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void clearNotification(int id) {
        PushUtils.cancelOneNotification(context, id);
    }


    @Override
    public void unsubscribe(final String topic) {
        if (!HeytapPushManager.isSupportPush(context)) {
            XiaomiMessageMananger.getInstance().unsubscribe(topic);
            return;
        }
        if (PushUtils.isRegular(topic)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OppoTopicUtils topicUtils = new OppoTopicUtils(context);
                    String da = topicUtils.operateTopic(appSecretKey, token, topic, 2);
                    LogUtil.i(da);
                }
            }).start();
        } else {
            LogUtil.e("800204");
        }
    }

    @Override
    public void subscribe(final String topic) {
        if (!HeytapPushManager.isSupportPush(context)) {
            XiaomiMessageMananger.getInstance().subscribe(topic);
            return;
        }
        if (PushUtils.isRegular(topic)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OppoTopicUtils topicUtils = new OppoTopicUtils(context);
                    String da = topicUtils.operateTopic(appSecretKey, token, topic, 1);
                    LogUtil.i(da);
                }
            }).start();
        } else {
            LogUtil.e("800204");
        }
    }


}
