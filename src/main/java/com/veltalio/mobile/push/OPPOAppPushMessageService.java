/*
 * Handles HeyTap data messages. It decrypts the content with the app's public key using mode 1 of
 * PushUtils.RSAdecrypt, then broadcasts the result to a receiver class named after the app's
 * process, with PushType "notify" and the text under MessagData. The broadcast is sent only when
 * that receiver class can be loaded; otherwise only the error is logged.
 */
package com.veltalio.mobile.push;

import android.content.Context;
import android.content.Intent;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;

public class OPPOAppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {

        super.processMessage(context, dataMessage);
        String data = dataMessage.getContent();
        PushUtils.getPubilcKey(context);
        String result = PushUtils.RSAdecrypt(PushUtils.getPubilcKey(context), data, 1);//公钥解密
        LogUtil.e(dataMessage.toString());
        String appname =PushUtils.getAppProcessName(context);
        try {
            String rebackclassname=appname+".pfpj.PFPJPushManangerReceiver";
            // Loading the class confirms the receiver exists in this app; if it doesn't,
            // ClassNotFoundException skips the broadcast.
            Class.forName(rebackclassname);
            Intent intent = new Intent();
            intent.setAction(rebackclassname);
            // The explicit component sends the broadcast straight to that receiver, in the package
            // named by the process name.
            intent.setClassName(appname, rebackclassname);
            intent.putExtra("PushType","notify");
            intent.putExtra("MessagData",result);
            context.sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            LogUtil.e(e.getMessage());
        }
    }
}
