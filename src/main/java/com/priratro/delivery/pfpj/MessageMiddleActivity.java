/*
 * Shows a half-transparent window with a dialog describing a push message taken from the PushType
 * and MessagData extras. Confirming opens PfpjMsgActivity with the same extras, and every way of
 * closing the dialog finishes this activity.
 */
package com.priratro.delivery.pfpj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

public class MessageMiddleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();

        windowParams.alpha = 0.5f;
        getWindow().setAttributes(windowParams);

        final String pushType = getIntent().getStringExtra("PushType");
        final String pushData = getIntent().getStringExtra("MessagData");

        // PushType must be present or equals throws; any value other than passthrough is labeled
        // as a notification-bar message.
        String typeName = pushType.equals("passthrough") ? "透传" : "通知栏";


        AlertDialog dialog = new AlertDialog.Builder(MessageMiddleActivity.this, AlertDialog.THEME_TRADITIONAL)
                .create();
        dialog.setTitle("新消息提醒！");
        dialog.setMessage("消息类型：" + typeName + "\n\n消息内容：" + pushData);
        dialog.setButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("PFPJ", "PFPJPushManangerReceiver");
                Intent targetIntent = new Intent(MessageMiddleActivity.this, PfpjMsgActivity.class);
                // The current time gives each launch a distinct action, so two launches are never
                // equal intents.
                targetIntent.setAction("" + System.currentTimeMillis());
                targetIntent.putExtra("PushType", pushType);
                targetIntent.putExtra("MessagData", pushData);
                // NO_HISTORY drops PfpjMsgActivity from the back stack once the user leaves it.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(targetIntent);

                finish();
            }
        });
        // Tapping outside cancels the dialog, which also dismisses it, so this listener finishes
        // the activity in that case too.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }
}
