/*
 * Handles data messages for HeyTap's compatible callback service. It decrypts the content with the
 * app's public key and broadcasts the result, marked as a notify push, to the receiver class named
 * after the process. The broadcast is sent only if that class can be loaded.
 */
package com.veltalio.mobile.push;

import android.content.Context;
import android.content.Intent;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.PushUtils;

public class OPPOPushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {

        // The superclass gets the application context rather than the service's own context.
        super.processMessage(context.getApplicationContext(), dataMessage);
        String data = dataMessage.getContent();
        PushUtils.getPubilcKey(context);
        String result = PushUtils.RSAdecrypt(PushUtils.getPubilcKey(context), data, 1);//公钥解密

        String appname =PushUtils.getAppProcessName(context);
        try {
            // The receiver class name is built from the process name; if the class isn't found,
            // only the error is logged.
            String rebackclassname=appname+".pfpj.PFPJPushManangerReceiver";
            Class.forName(rebackclassname);
            Intent intent = new Intent();
            intent.setAction(rebackclassname);
            intent.setClassName(appname, rebackclassname);
            intent.putExtra("PushType","notify");
            intent.putExtra("MessagData",result);
            context.sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            LogUtil.e(e.getMessage());
        }
    }
}
