/*
 * Shows a half-transparent alert dialog that describes a tapped push message, then closes itself.
 * It reads the "PushType" and "MessagData" intent extras and labels the message as passthrough
 * (透传) or notification-bar (通知栏). Pressing the button, tapping outside or dismissing the dialog in
 * any other way finishes the activity.
 */
package com.veltalio.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

/**
 * 点击推送消息后，初步处理过度处理消息的Activity
 */
public class MessageMiddleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams wl = getWindow().getAttributes();

        wl.alpha = 0.5f;  //这句就是设置窗口里控件的透明度的。0.0全透明，1.0不透明。

        getWindow().setAttributes(wl);
        // The PushType extra must be present, because equals is called on it directly below; any
        // value other than "passthrough" keeps the notification-bar label.
        String pushType = getIntent().getStringExtra("PushType");
        String message = getIntent().getStringExtra("MessagData");
        String msgType = "通知栏";
        if (pushType.equals("passthrough"))
        {
            msgType = "透传";
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(MessageMiddleActivity.this, AlertDialog.THEME_TRADITIONAL).create();
        alertDialog.setTitle("新消息提醒！");
        alertDialog.setMessage("消息类型：" + msgType + "\n\n消息内容：" + message);

        alertDialog.setButton("确认", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e("PFPJ","PFPJPushManangerReceiver");
                finish();

            }
        });
        // Any dismissal ends the activity, not just the button, so the dialog never closes and
        // leaves an empty half-transparent window behind.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // A touch outside cancels the dialog, which also dismisses it, so the listener above
        // finishes the activity.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}
