/*
 * Receives MiPush callbacks for pass-through messages, notification arrivals, notification clicks
 * and command results, and passes them to the listeners the manager stored in its static fields.
 * Message content is RSA-decrypted with the app's public key before use. Pass-through and clicked
 * messages are forwarded by explicit broadcast to the app's pfpj.PFPJPushManangerReceiver when
 * that class exists. When a notification arrives and the app is in the foreground, it is queried
 * at once through AcceptOrderTaskQueryModel, whose result reaches getTaskSuccess and may open
 * TransparentActivity. Otherwise the notification is saved through SpUtil. Registration results
 * set the shared regID that getToken reads.
 */
package com.veltalio.mobile.push;

import android.content.Context;
import android.content.Intent;

import com.priratro.delivery.bean.TaskQueryRetData;
import com.priratro.delivery.model.AcceptOrderTaskQueryModel;
import com.priratro.delivery.utils.AppStateUtil;
import com.priratro.delivery.utils.PushMessageEntity;
import com.priratro.delivery.utils.SpUtil;
import com.priratro.delivery.view.AcceptOrderTaskQueryView;
import com.priratro.delivery.view.TransparentActivity;
import com.google.gson.Gson;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Implements AcceptOrderTaskQueryView so that it can receive the callback of the model it creates
 * in onNotificationMessageArrived.
 */
public class XiaomiPushReceiver extends PushMessageReceiver implements AcceptOrderTaskQueryView {
    /**
     * The static state below is shared with XiaomiMessageMananger, which sets the listeners and
     * reads regID without holding a receiver instance.
     */
    private static String messageData;

    private static IMessageListener messageListener;
    private static ITokenReceiveListener tokenReceiveListener;

    /**
     * Stored with a "3_" prefix by onReceiveRegisterResult, and null until registration succeeds
     * in this process.
     */
    private static String regID;
    private static OnSubscribeListener onSubscribeListener;
    private static OnUnSubscribeListener onUnSubscribeListener;

    private static boolean isStartfromMessageNotify;

    public static String getMessageData() {
        return messageData;
    }

    public static void setTokenReceiveListener(ITokenReceiveListener tokenReceiveListener) {
        XiaomiPushReceiver.tokenReceiveListener = tokenReceiveListener;
    }

    public static void setMessageListener(IMessageListener messageListener) {
        XiaomiPushReceiver.messageListener = messageListener;
    }

    public static String getRegID() {
        return regID;
    }

    public static void setOnSubscribeListener(OnSubscribeListener onSubscribeListener) {
        XiaomiPushReceiver.onSubscribeListener = onSubscribeListener;
    }

    public static void setOnUnSubscribeListener(OnUnSubscribeListener onUnSubscribeListener) {
        XiaomiPushReceiver.onUnSubscribeListener = onUnSubscribeListener;
    }

    public static boolean isStartfromMessageNotify() {
        return isStartfromMessageNotify;
    }


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        LogUtil.i("=====onReceivePassThroughMessage====:");
        String pubilcKey = PushUtils.getPubilcKey(context);
        String data = PushUtils.RSAdecrypt(pubilcKey, miPushMessage.getContent(), 1);
        isStartfromMessageNotify = false;
        try {
            // Class.forName acts as a presence test. When the app has no
            // pfpj.PFPJPushManangerReceiver, the ClassNotFoundException path hands the data to
            // messageListener instead, so each message goes to the broadcast or to the listener,
            // never both.
            String packageName = PushUtils.getAppProcessName(context);
//			检查PFPJPushManangerReceiver类是否存在
            Class.forName(packageName + ".pfpj.PFPJPushManangerReceiver");
//			向PFPJPushManangerReceiver发送广播
            Intent intent = new Intent();
            intent.setAction(packageName + ".pfpj.PFPJPushManangerReceiver");
            // setClassName makes the broadcast explicit, aimed at that receiver in the app's own
            // package.
            intent.setClassName(packageName, packageName + ".pfpj.PFPJPushManangerReceiver");
            intent.putExtra("PushType", "passthrough");
            intent.putExtra("MessagData", data);
            context.sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            LogUtil.e(e.getMessage());
            if (messageListener != null) {
                messageListener.onMessageReceive(data);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Stored for getTaskSuccess, which runs after the asynchronous query and needs a context
        // to start an Activity.
        this.context = context;
        LogUtil.i("=====onNotificationMessageArrived====:" + message.getContent());
        String pubilcKey = PushUtils.getPubilcKey(context);
        String data = PushUtils.RSAdecrypt(pubilcKey, message.getContent(), 1);
        LogUtil.d("onNotificationMessageClicked-解密data: " + data);
        // Gson returns null for a null or empty string, and a null result skips the foreground
        // query below.
        PushMessageEntity pushMessageEntity = new Gson().fromJson(data, PushMessageEntity.class);
        AppStateUtil.AppRunState appCurrentState = AppStateUtil.getAppCurrentState(context);
        switch (appCurrentState) {
            case FOREGROUND://前台
                LogUtil.d("前台运行");
                if (pushMessageEntity != null) {
                    // The model is created once per receiver instance, with this receiver as its
                    // view. taskQuery gets an empty first argument and reports back through
                    // getTaskSuccess.
                    if (mAcceptOrderTaskQueryModel == null) {
                        mAcceptOrderTaskQueryModel = new AcceptOrderTaskQueryModel(this);
                    }
                    mAcceptOrderTaskQueryModel.taskQuery("", pushMessageEntity.getMainId(), pushMessageEntity.getMsgType());
                }
                break;
            // In the background and killed states, the decrypted JSON is saved through SpUtil
            // instead of being queried.
            case BACKGROUND://后台挂起，进程存活
                LogUtil.d("后台挂起，进程存活");
                SpUtil.setPushMessageSave(data);
                break;
            case KILLED://已被杀死，进程不存在
                LogUtil.d("APP已被杀死，进程不存在:" + data);
                SpUtil.setPushMessageSave(data);
                break;
            default:
                break;
        }
    }

    /**
     * Set by onNotificationMessageArrived and onCommandResult, and read by getTaskSuccess.
     */
    Context context;

    private AcceptOrderTaskQueryModel mAcceptOrderTaskQueryModel;

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        LogUtil.i("=====onNotificationMessageClicked====:");
        PushUtils.getPubilcKey(context);
        String pubilcKey = PushUtils.getPubilcKey(context);
        String data = PushUtils.RSAdecrypt(pubilcKey, miPushMessage.getContent(), 1);
        LogUtil.d("onNotificationMessageClicked-data: " + data);

        // Forwards the message the same way as pass-through, but tagged "notify". Any failure,
        // including a missing receiver class, is only logged, and no listener receives the data.
        try {
            String packageName = PushUtils.getAppProcessName(context);
            LogUtil.d("onNotificationMessageClicked-packageName: " + packageName);

//			检查PFPJPushManangerReceiver类是否存在
            Class.forName(packageName + ".pfpj.PFPJPushManangerReceiver");
//			向PFPJPushManangerReceiver发送广播
            Intent intent = new Intent();
            intent.setAction(packageName + ".pfpj.PFPJPushManangerReceiver");
            intent.setClassName(packageName, packageName + ".pfpj.PFPJPushManangerReceiver");
            intent.putExtra("PushType", "notify");
            intent.putExtra("MessagData", data);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        this.context = context;
        LogUtil.i("MiPushCommandMessage----------------:" + miPushCommandMessage);
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // A result code of 0 means success for each command handled here. Register failures 22006
        // and 22007 are logged as 800102 and 800101, and other codes only produce the generic
        // failure log.
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtil.i("注册成功");
            } else {
                LogUtil.e("注册失败");
                switch ((int) miPushCommandMessage.getResultCode()) {
                    case 22006:
                        LogUtil.e("800102");
                        break;
                    case 22007:
                        LogUtil.e("800101");
                        break;
                    default:
                        break;
                }


            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            // The stored listener is not cleared after use, so it also receives the results of
            // later subscriptions made without a listener.
            if (miPushCommandMessage.getResultCode() == 0L) {
                if (onSubscribeListener != null) {
                    onSubscribeListener.onSubscribeTopic("订阅成功");
                }

            } else {
                if (onSubscribeListener != null) {
                    onSubscribeListener.onSubscribeTopic("订阅失败");
                }

                LogUtil.e("800201");
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            // Same pattern as the subscribe branch, using the unsubscribe listener.
            if (miPushCommandMessage.getResultCode() == 0L) {
                if (onUnSubscribeListener != null) {
                    onUnSubscribeListener.onUnSubscribeTopic("退订成功");
                }

            } else {
                if (onUnSubscribeListener != null) {
                    onUnSubscribeListener.onUnSubscribeTopic("退订失败");
                }

                LogUtil.e("800202");
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtil.i("MiPushCommandMessage------------------:" + miPushCommandMessage);
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Takes the first command argument, or null when the list is null or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {

                // With a first argument "abc", regID becomes "3_abc". From then on getToken
                // returns it directly, and any listener that getToken stored earlier is notified
                // here.
                regID = "3_" + cmdArg1;

                if (tokenReceiveListener != null) {
                    tokenReceiveListener.onTokenReceive(regID);
                }

            } else {
                // Uses the same code-to-log mapping as onCommandResult. tokenReceiveListener is
                // not told of the failure.
                switch ((int) miPushCommandMessage.getResultCode()) {
                    case 22007:
                        LogUtil.e("800101");
                        break;
                    case 22006:
                        LogUtil.e("800102");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        LogUtil.e(permissions.toString());
    }


    @Override
    public void getTaskSuccess(TaskQueryRetData data, String msgId, String mainId, String msgType) {
        // Opens TransparentActivity only when the query returned code 200 with a non-empty
        // receiver list; any other result is dropped.
        if (200 == data.getCode()) {
            if (data.getResult() != null && data.getResult().getReceiverList() != null && data.getResult().getReceiverList().size() > 0) {
                Intent it = new Intent(context, TransparentActivity.class);
                // Needed because the stored context comes from the broadcast, not from an
                // Activity, and starting an Activity from a non-Activity context requires a new
                // task.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra(TransparentActivity.MSG_ID, msgId);
                it.putExtra(TransparentActivity.MAIN_ID, mainId);
                it.putExtra(TransparentActivity.MSG_TYPE, msgType);
                it.putExtra(TransparentActivity.TASKQUERYRET_DATA, data);
                context.startActivity(it);
            }
        }
    }
}
