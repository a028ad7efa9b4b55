/*
 * Shows an AcceptOrderDialogFragment built from the message id, main id, message type and
 * TaskQueryRetData in its launch intent. It finishes itself when the dialog reports a click or
 * when showing the dialog throws. On that click it sends an "h5NetworkChange" event carrying
 * {"data":{}} to the top H5 page of the current Slark session. Each resume clears the
 * PopupCacheManager cache.
 */
package com.priratro.delivery.view;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.bean.TaskQueryRetData;
import com.priratro.delivery.ui.AcceptOrderDialogFragment;
import com.priratro.delivery.utils.PopupCacheManager;
import com.quaretor.slark.impl.core.Slark;
import com.quaretor.slark.service.core.api.H5Page;

public class TransparentActivity extends FragmentActivity {
    /**
     * Intent extra keys read in onCreate: three strings and one serializable TaskQueryRetData.
     */
    public static final String MSG_ID = "TRANSPARENTACTIVITY_MSG_ID";
    public static final String MAIN_ID = "TRANSPARENTACTIVITY_MAIN_ID";
    public static final String MSG_TYPE = "TRANSPARENTACTIVITY_MSG_TYPE";
    public static final String TASKQUERYRET_DATA = "TRANSPARENTACTIVITY_TASKQUERYRET_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取前一个页面传过来的参数
        String msgId = getIntent().getStringExtra(MSG_ID);
        String mainId = getIntent().getStringExtra(MAIN_ID);
        String msgType = getIntent().getStringExtra(MSG_TYPE);
        TaskQueryRetData taskQueryRetData = (TaskQueryRetData) getIntent().getSerializableExtra(TASKQUERYRET_DATA);

        try {
            AcceptOrderDialogFragment acceptOrderDialogFragment =
                    AcceptOrderDialogFragment.newInstance(msgType, msgId,
                            mainId, taskQueryRetData);
            acceptOrderDialogFragment.show(getSupportFragmentManager().beginTransaction(), "accept");


            acceptOrderDialogFragment.setOnItemClickListener(new AcceptOrderDialogFragment.OnConfirmClickListener() {
                @Override
                public void onItemClick(Boolean isShow) {


                    Log.e("1234", "关闭弹窗");
                    JSONObject object = new JSONObject();
                    object.put("data", new JSONObject());
                    Log.e("1234", "sendMessage: 111111111111111111");
                    // Session and page are each null-checked, so the activity still finishes when
                    // no session or page is open.
                    if (Slark.getService().getTopSession() != null) {
                        H5Page topPage = Slark.getService().getTopSession().getTopPage();
                        if (topPage != null) {
                            topPage.getBridge().sendDataWarpToWeb("h5NetworkChange", object, null);
                            Log.e("1234", "sendMessage: 000000000000000");
                        }
                        Log.e("1234", "sendMessage: 222222222222222");
                    }
                    Log.e("1234", "sendMessage: 33333333333333333");
                    finish();
                }
            });
        } catch (Exception e) {
            Log.e("消息", "msgType:catch" + e.getMessage());
            e.printStackTrace();
            // Finishing here keeps the activity from staying open without its dialog.
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        PopupCacheManager.getInstance(getApplicationContext()).clearCache();
    }
}
