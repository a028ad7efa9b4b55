/*
 * Shows a received push message: its source label comes from the PushType extra (passthrough or
 * anything else) and its text from MessagData.
 */
package com.priratro.delivery.pfpj;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.priratro.delivery.R;

public class PfpjMsgActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfpj_msg);

        // getExtras is null when the intent carries no extras, which makes this line throw.
        String pushType = getIntent().getExtras().getString("PushType");
        String messageType = "passthrough".equals(pushType) ? "透传" : "通知栏";

        ((TextView) findViewById(R.id.from)).setText(messageType);
        ((TextView) findViewById(R.id.text)).setText(getIntent().getExtras()
                .getString("MessagData"));
    }
}
