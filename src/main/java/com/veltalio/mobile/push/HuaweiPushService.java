/*
 * Receives HMS messaging callbacks and keeps their results in static state that
 * HuaweiMessageMananger reads. onNewToken stores the token as regID with a "2_" prefix and passes
 * it to any waiting token listener. It locks on the class, which is the same lock getToken holds
 * when it checks regID and registers a listener. Send results are rebroadcast as intents with the
 * CODELABS_ACTION action and "method"/"msg" extras. Received messages are only logged.
 */
package com.veltalio.mobile.push;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;
import com.veltalio.mobile.push.utils.LogUtil;

public class HuaweiPushService extends HmsMessageService {

    private final static String CODELABS_ACTION = "com.huawei.codelabpush.action";

    /**
     * 同步token
     */
    private static String regID;
    /**
     * Set by HuaweiMessageMananger when HMS returned no token. A later call replaces it, and it is
     * not cleared after use, so every later onNewToken also reaches it.
     */
    private static ITokenReceiveListener tokenReceiveListener;

    private static IMessageListener messageListener;
    private static boolean isStartfromMessageNotify;

    public static String getRegID() {
        return regID;
    }

    public static boolean isStartfromMessageNotify() {
        return isStartfromMessageNotify;
    }

    public static void setMessageListener(IMessageListener mListener) {
        messageListener = mListener;
    }

    public static void setTokenReceiveListener(ITokenReceiveListener listener) {
        tokenReceiveListener = listener;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("jdoe","onMessageReceived");
        LogUtil.i("=====onMessageReceived====:" );
        getApplicationContext();
    }


    /**
     * Only the message id is passed on, inside a "msg" text, under the method name
     * "onMessageSent".
     */
    @Override
    public void onMessageSent(String msgId) {
        Intent intent = new Intent();
        intent.setAction(CODELABS_ACTION);
        intent.putExtra("method", "onMessageSent");
        intent.putExtra("msg", "onMessageSent called, Message id:" + msgId);
        sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        // Holding the class lock means the update and the notification cannot interleave with
        // getToken's check-then-register step.
        synchronized (HuaweiPushService.class) {
            // An empty token leaves any earlier regID in place, so the listener then gets the old
            // value, or null if none was ever set.
            if (!TextUtils.isEmpty(token)) {
                regID = "2_" +token;
            }
            LogUtil.i(regID);
            if (tokenReceiveListener != null) {
                tokenReceiveListener.onTokenReceive(regID);
            }
        }

    }

    @Override
    public void onSendError(String msgId, Exception error) {
        // The cast assumes HMS passes a SendException; any other Exception type would throw
        // ClassCastException before the broadcast.
        SendException sendException = (SendException) error;
        LogUtil.i("onSendError called, message id:" + msgId + ", ErrCode:" + sendException.getErrorCode() + ", description:" + error.getMessage());
        Intent intent = new Intent();
        intent.setAction(CODELABS_ACTION);
        intent.putExtra("method", "onSendError");
        intent.putExtra("msg", "onSendError called, message id:" + msgId + ", ErrCode:" + sendException.getErrorCode() + ", description:" + error.getMessage());
        sendBroadcast(intent);
    }
}
