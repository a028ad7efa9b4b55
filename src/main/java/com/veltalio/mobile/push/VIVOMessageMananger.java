/*
 * Runs vivo push. init initializes PushClient and turns push on; when the state callback reports
 * 0, it builds a "5_"-prefixed token from the registration id and passes it to any listener
 * waiting from getToken. subscribe and unsubscribe call PushClient's setTopic and delTopic
 * directly. When PushClient reports no support, init, getToken, getTopic, subscribe and
 * unsubscribe go to the Xiaomi manager. Every PushClient call uses context, which init sets.
 */
package com.veltalio.mobile.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.chinapost.mobile.portal.R;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VIVOMessageMananger implements IMessageManager {
    /**
     * Application context set by init.
     */
    private Context context;
    /**
     * Prefixed token, written under the instance lock by the turnOnPush callback; null until state
     * 0 arrives.
     */
    private String token = null;
    /**
     * Only one listener waits; a second getToken before the token arrives replaces the first.
     */
    private ITokenReceiveListener pendingTokenListener;

    /**
     * Package-private; MessageMananger holds the shared instance.
     */
    VIVOMessageMananger() {
    }

    @Override
    public void clearNotification() {
        PushUtils.cancelAllNotification(context);
    }

    @Override
    public Class getStartActivity(Context context){
        return PushUtils.getStartActivity(context);
    }

    @Override
    public void getToken(ITokenReceiveListener l) {
        if (!PushClient.getInstance(context).isSupport()) {
            XiaomiMessageMananger.getInstance().getToken(l);
            return;
        }
        // The token is set asynchronously by turnOnPush. Until then the listener waits and is
        // called when the token comes.
        synchronized (this) {
            // The check and the store share the lock with the turnOnPush callback, so a token that
            // arrives between them is not missed.
            if (l != null && token == null) {
                pendingTokenListener = l;
                return;
            }
        }
        // Reached when a token is already present, or when the listener is null, in which case
        // nothing is called.
        if (l != null)
            l.onTokenReceive(token);

    }

    @Override
    public void getTopic(OnGetSubscribeListener l) {
        if (!PushClient.getInstance(context).isSupport()) {
            XiaomiMessageMananger.getInstance().getTopic(l);
            return;
        }

        if (l!=null){
        // The topics come straight from PushClient and are delivered on the caller's thread.
        l.onTopicsReceive(PushClient.getInstance(context).getTopics());
        }
    }


    @Override
    public void init(Application application) {
        context = application;
        PushUtils.isNetWork(application);

        if (!PushClient.getInstance(context).isSupport()) {

            XiaomiMessageMananger.getInstance().init(application);
            return;
        }
        try{
            PushClient.getInstance(context).initialize();
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    LogUtil.d("state= " + state);
                    // Only state 0 sets the token; other states are only logged and a waiting
                    // listener stays waiting. For example, registration id "xyz" gives token
                    // "5_xyz".
                    if (state == 0) {
                        ITokenReceiveListener waiting;
                        synchronized (VIVOMessageMananger.this) {
                            token = "5_" + PushClient.getInstance(context).getRegId();
                            waiting = pendingTokenListener;
                            pendingTokenListener = null;
                        }
                        // The listener is called outside the lock, so its code can't block
                        // getToken.
                        if (waiting != null) {
                            waiting.onTokenReceive(token);
                        }
                    }
                }
            });

            // Runs right after turnOnPush is requested, without waiting for its result.
            createDefaultChannelIfNeeded();

        }catch(Exception e){
            LogUtil.e(e.getMessage());
            LogUtil.e("ConstCode : 800102");
        }

    }

    @Override
    public void connect(Activity activity) {

    }

    @Override
    public void addMessageListener(IMessageListener l) {

    }

    /**
     * Always true for this back end, unlike the OPPO manager.
     */
    @Override
    public boolean isStartFromMessageNotify() {
        LogUtil.i("isStartFromMessageNotify--------------:");
        return true;
    }

    @Override
    public void subscribe(String topic, OnSubscribeListener l) {
        if (!PushClient.getInstance(context).isSupport()) {

            XiaomiMessageMananger.getInstance().subscribe(topic, l);
            return;
        }
        if (PushUtils.isRegular(topic)) {
            // The state passed back by setTopic is not read, and l is not called.
            PushClient.getInstance(context).setTopic(topic, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {

                }
            });
        } else {
            LogUtil.e("ConstCode : 800204");
        }
    }

    @Override
    public void unsubscribe(String topic, OnUnSubscribeListener l) {
        if (!PushClient.getInstance(context).isSupport()) {

            XiaomiMessageMananger.getInstance().unsubscribe(topic, l);
            return;
        }
        if (PushUtils.isRegular(topic)) {
            PushClient.getInstance(context).delTopic(topic, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                }
            });

        } else {
            LogUtil.e("ConstCode : 800204");
        }
    }

    @Override
    public void clearNotification(int id) {
        PushUtils.cancelOneNotification(context, id);
    }

    private void createDefaultChannelIfNeeded() {
        // Skips the channel on Xiaomi devices; otherwise it needs Android 8.0 or later.
        if (!MessageMananger.isBrandXiaoMi()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel("default", "default", NotificationManager.IMPORTANCE_HIGH);
            }
        }

    }

    /**
     * Registers the channel with the system NotificationManager on Android 8.0 and later.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context, channelId);
            Bundle bundle = new Bundle();
            bundle.putInt("vivo.summaryIconRes", R.drawable.ic_launcher_background);
            builder.setExtras(bundle);
        } else {
            Notification.Builder builder = new Notification.Builder(context);
        }
    }


    @Override
    public void subscribe(String topic) {
        if (!PushClient.getInstance(context).isSupport()) {

            XiaomiMessageMananger.getInstance().subscribe(topic);
            return;
        }
        // Unlike subscribe(topic, l), a topic that fails isRegular is dropped without any log.
        if (PushUtils.isRegular(topic)) {
            PushClient.getInstance(context).setTopic(topic, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {

                }
            });
        }

    }

    @Override
    public void unsubscribe(String topic) {
        if (!PushClient.getInstance(context).isSupport()) {

            XiaomiMessageMananger.getInstance().unsubscribe(topic);
            return;
        }
        // Unlike unsubscribe(topic, l), a topic that fails isRegular is dropped without any log.
        if (PushUtils.isRegular(topic)) {
            PushClient.getInstance(context).delTopic(topic, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {

                }
            });
        }
    }
}
