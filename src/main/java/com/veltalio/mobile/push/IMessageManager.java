package com.veltalio.mobile.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * One vendor's push channel: registration, token, topics, messages and notifications.
 */
public interface IMessageManager {

    void init(Application context);

    void connect(Activity activity);

    /** The vendor-prefixed token (2_ Huawei, 3_ Xiaomi, 4_ OPPO, 5_ vivo, 6_ Meizu), now or once registered. */
    void getToken(ITokenReceiveListener listener);

    /**
     * The topics arrive through the listener rather than as a return value.
     */
    void getTopic(OnGetSubscribeListener listener);

    void subscribe(String topic, OnSubscribeListener listener);

    void unsubscribe(String topic, OnUnSubscribeListener listener);

    /**
     * These overloads report no result.
     */
    void subscribe(String topic);

    void unsubscribe(String topic);

    void addMessageListener(IMessageListener listener);

    boolean isStartFromMessageNotify();

    void clearNotification();

    void clearNotification(int notifyId);

    Class getStartActivity(Context context);
}
