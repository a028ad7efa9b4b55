/*
 * Opened when a push notification is tapped, this activity takes the "extra" intent extra,
 * decrypts it with PushUtils, broadcasts the result to the app's PFPJPushManangerReceiver class,
 * and finishes. Its static fields hold message data and a listener that HuaweiMessageMananger
 * reads and sets, so they outlive any single instance.
 */
package com.veltalio.mobile.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;

/**
 * Description:华为推送：当消息通过通知栏展示，当点击通知栏消息，会直接打开APP应用，为了处理返回的消息体，则启动MessageActivity处理消息事件
 */
public class MessageActivity extends Activity{
    /**
     * Read by HuaweiMessageMananger.addMessageListener, which delivers it at once when it is
     * non-null.
     */
    private static String messageData;
    private static IMessageListener messageListener;
    private static boolean isStartfromMessageNotify;
    public static String getMessageData(){
        return messageData;
    }

    public static boolean isStartfromMessageNotify(){
        return isStartfromMessageNotify;
    }

    public  static void setMessageListener(IMessageListener mListener){
        messageListener = mListener;
    }


    public   static IMessageListener getMessageListener(){
        return messageListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String  messdata;
        // A null intent, null extras, a missing "extra" key or an empty value each log and finish,
        // so decryption never sees missing data.
        try {
            //如果传递的是有效数据则进行解析
            if (getIntent() != null){
                if (getIntent().getExtras() != null){
                    if (getIntent().getExtras().containsKey("extra")){
                        messdata = getIntent().getExtras().getString("extra");
                        if (TextUtils.isEmpty(messdata)){
                            LogUtil.i("传输数据为空");
                            finish();
                            return;
                        }
                    } else {
                        LogUtil.i("传输数据为空");
                        finish();
                        return;
                    }
                }else {
                    LogUtil.i("传输数据为空");
                    finish();
                    return;
                }
            }else {
                LogUtil.i("传输数据为空");
                finish();
                return;
            }
        }catch (Exception e){
            // Any exception while reading the extras is treated the same as missing data.
            LogUtil.e("传输数据为空" + e.getMessage());
            finish();
            return;
        }
        // Decrypted the same way as MeizuPushReceiver's notification content, so the receiver gets
        // plain text from both paths.
        String content = PushUtils.RSAdecrypt(PushUtils.getPubilcKey(this),messdata,1);
        try{
            String processName = PushUtils.getAppProcessName(this);
            String className = processName+".pfpj.PFPJPushManangerReceiver";
            // Throws if the receiver class is absent, which skips the broadcast but still reaches
            // finish in the catch.
            Class.forName(className);
            Intent i = new Intent();
            i.setAction(className);
            i.setClassName(processName, className);
            i.putExtra("PushType", "notify");
            i.putExtra("MessagData", content);
            sendBroadcast(i);
            // The activity shows no content of its own and closes as soon as the broadcast is
            // sent.
            finish();
        }catch (Exception e){
            LogUtil.e(e.getMessage());
            // A missing receiver class or a failed broadcast still closes the blank screen.
            finish();
        }
    }

    /**
     * Only calls super, so a new intent delivered to a running instance is not decrypted or
     * forwarded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
