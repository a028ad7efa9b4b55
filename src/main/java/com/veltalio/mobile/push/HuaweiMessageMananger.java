/*
 * Implements IMessageManager on top of Huawei HMS push as a lazily created singleton. init must
 * run first, because it stores the application context that the token, topic and notification
 * calls use. getToken reads the app id from manifest meta-data and asks HMS for a token on a
 * background thread. If HMS returns no token, it uses the id cached by HuaweiPushService, or
 * registers the listener there under that class's lock to wait for onNewToken. Notification-click
 * data is shared through MessageActivity's static fields.
 */
package com.veltalio.mobile.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;

/**
 * Description:华为推送
 */

public class HuaweiMessageMananger implements IMessageManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    private static volatile HuaweiMessageMananger instance;
    /**
     * Null until init runs, and every HMS and PushUtils call below uses it, so init must come
     * first.
     */
    private Context context;

    private HuaweiMessageMananger() {
    }

    public static HuaweiMessageMananger getInstance() {
        if (instance == null) {
            synchronized (HuaweiMessageMananger.class) {
                if (instance == null) {
                    instance = new HuaweiMessageMananger();
                }
            }
        }
        return instance;
    }

    /**
     * @param listener 通知栏消息
     */
    @Override
    public void addMessageListener(final IMessageListener listener) {
        // A null listener is ignored. If MessageActivity already holds message data when the
        // listener is added, that data is delivered at once, on the calling thread.
        if (listener != null) {
            MessageActivity.setMessageListener(listener);
            if (MessageActivity.getMessageData() != null) {
                listener.onMessageReceive(MessageActivity.getMessageData());
            }
        }
    }

    @Override
    public void clearNotification() {
        PushUtils.cancelAllNotification(context);
    }

    @Override
    public Class getStartActivity(Context mContext) {
        return PushUtils.getStartActivity(mContext);
    }

    @Override
    public void getToken(ITokenReceiveListener listener) {
        final ITokenReceiveListener tokenListener = listener;
        // The lookup runs on a new thread, so the listener is called on that thread and not the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                String appId;
                try {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
                    // A missing key leaves appId null, and a value shorter than six characters
                    // makes substring throw. Both fall into the catch below, and the listener is
                    // then never called.
                    appId = appInfo.metaData.getString("com.huawei.hms.client.appid");
                    // 去掉 meta-data 值的前缀
                    appId = appId.substring(6);
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    // A null or empty token means HMS will report it later through
                    // HuaweiPushService.onNewToken, so the cached or pending path is taken. With
                    // no listener, neither branch does anything.
                    if ((token == null || token.isEmpty()) && tokenListener != null) {
                        // Checked and registered under the service's lock, so an onNewToken that
                        // comes in between still reaches the listener.
                        synchronized (HuaweiPushService.class) {
                            if (HuaweiPushService.getRegID() != null) {
                                tokenListener.onTokenReceive(HuaweiPushService.getRegID());
                            } else {
                                HuaweiPushService.setTokenReceiveListener(tokenListener);
                            }
                        }
                    } else {
                        if (tokenListener != null) {
                            // The "2_" prefix matches the one onNewToken adds, so callers get the
                            // same format on either path.
                            tokenListener.onTokenReceive("2_"  + token);
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    // String.valueOf turns a null message into "null", so contains cannot throw.
                    // Only the two matched fragments produce a logged code, and any other failure
                    // is only printed.
                    String message = String.valueOf(error.getMessage());
                    if (message.contains("907135000")) {
                        LogUtil.e("800101");
                    } else if (message.contains("6003")) {
                        LogUtil.e("800102");
                    }
                }
            }
        }.start();
    }

    @Override
    public void getTopic(OnGetSubscribeListener listener) {
    }

    @Override
    public void init(Application application) {
        PushUtils.isNetWork(application);
        this.context = application.getApplicationContext();
        HmsMessaging.getInstance(application.getApplicationContext());

    }

    //判断是否从通知栏消息启动MessageActivity
    @Override
    public boolean isStartFromMessageNotify() {
        return MessageActivity.isStartfromMessageNotify();
    }

    @Override
    public void subscribe(String tag, final OnSubscribeListener listener) {
        // Tags rejected by PushUtils.isRegular never reach HMS and report "订阅失败" right away, with
        // code 800204 logged.
        if (PushUtils.isRegular(tag)) {
            try {
                // The result arrives later in onComplete. The catch only covers exceptions thrown
                // while the request is being started.
                HmsMessaging.getInstance(context).subscribe(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            LogUtil.i("订阅成功");
                            if (listener != null) {
                                listener.onSubscribeTopic("订阅成功");
                            }
                        } else {
                            LogUtil.e("800201");
                            if (listener != null) {
                                listener.onSubscribeTopic("订阅失败");
                            }
                        }
                    }
                });
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
                LogUtil.e("800201");
                if (listener != null) {
                    listener.onSubscribeTopic("订阅失败");
                }
            }
        } else {
            LogUtil.e("800204");
            if (listener != null) {
                listener.onSubscribeTopic("订阅失败");
            }

        }
    }

    @Override
    public void unsubscribe(String tag, final OnUnSubscribeListener listener) {
        if (PushUtils.isRegular(tag)) {
            try {
                HmsMessaging.getInstance(context).unsubscribe(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            LogUtil.i("退订成功");
                            if (listener != null) {
                                listener.onUnSubscribeTopic("退订成功");
                            }
                        } else {
                            LogUtil.e("800202");
                            if (listener != null) {
                                listener.onUnSubscribeTopic("退订失败");
                            }
                        }
                    }
                });
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
                LogUtil.e("800202");
                if (listener != null) {
                    listener.onUnSubscribeTopic("退订失败");
                }
            }


        } else {
            LogUtil.e("800204");
            if (listener != null) {
                listener.onUnSubscribeTopic("退订失败");
            }
        }
    }

    @Override
    public void clearNotification(int notifyID) {
        PushUtils.cancelOneNotification(context, notifyID);
    }

    /**
     * The listener-less variants ignore invalid tags silently and never look at the task result.
     */
    @Override
    public void unsubscribe(String tag) {
        if (PushUtils.isRegular(tag)) {
            HmsMessaging.getInstance(context).unsubscribe(tag);
        }
    }

    @Override
    public void subscribe(String tag) {
        if (PushUtils.isRegular(tag)) {
            HmsMessaging.getInstance(context).subscribe(tag);
        }
    }

    /**
     * Does nothing for this provider.
     */
    @Override
    public void connect(Activity context) {
    }
}
