package com.priratro.delivery.view;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.priratro.MyApplication;
import com.priratro.delivery.R;
import com.priratro.delivery.bean.TaskQueryRetData;
import com.priratro.delivery.dialog.PrivacyPolicyDialog;
import com.priratro.delivery.model.AcceptOrderTaskQueryModel;
import com.priratro.delivery.plugin.PluginDispatcher;
import com.priratro.delivery.service.OrderSoundService;
import com.priratro.delivery.utils.PopupCacheManager;
import com.priratro.delivery.utils.PushMessageEntity;
import com.priratro.delivery.utils.SpUtil;
import com.quaretor.slark.impl.core.Slark;
import com.quaretor.slark.service.core.api.H5Bundle;
import com.quaretor.slark.service.init.ISlarkInit;
import com.quaretor.slark.service.init.SlarkConfig;
import com.quaretor.slark.service.loader.ServiceLoaderHelper;
import com.veltalio.mobile.push.IMessageManager;
import com.veltalio.mobile.push.MessageMananger;

/**
 * The launcher: asks for the privacy consent until it is given, then starts the H5 container, its
 * start page, the new-order service and push, and closes.
 */
public class InitActivity extends AppCompatActivity {

    /**
     * Static and read under the class lock, so later launches in the same process neither init the
     * H5 container nor register the plugin again.
     */
    private static boolean slarkStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else starts and the activity is not finished while the consent dialog is up.
        if (!SpUtil.getKeyAgreed()) {
            new PrivacyPolicyDialog(this).show();
            return;
        }
        startSlark(getApplication());
        Bundle params = new Bundle();
        params.putString("url", getString(R.string.h5_start_url));
        Slark.getService().startPage(this, new H5Bundle(params));
        ContextCompat.startForegroundService(this, new Intent(this, OrderSoundService.class));
        IMessageManager push = MessageMananger.getInstance();
        push.init(getApplication());
        push.getToken(SpUtil::setDeviceTokenSave);
        // Runs before cachePopup, so the kept push of the order this start carries is dropped
        // rather than raised twice.
        showSavedPush((MyApplication) getApplication(), getIntent().getStringExtra(TransparentActivity.MAIN_ID));
        MyApplication.Companion.setFinishedInitActivity(true);
        cachePopup(getIntent());
        // Finished in the same onCreate; the H5 page started above is what stays.
        finish();
    }

    private static synchronized void startSlark(Application app) {
        if (!slarkStarted) {
            ServiceLoaderHelper.loadFirst(ISlarkInit.class).init(new SlarkConfig(app));
            Slark.getService().registerPlugin(new PluginDispatcher(app));
            slarkStarted = true;
        }
    }

    /**
     * A push that came while the app was in the background was kept: its task is queried, and its
     * popup raised or queued as the order service does it. The kept push of the order that this
     * start already carries (a tapped notification) is only cleared: cachePopup shows it.
     */
    private static void showSavedPush(MyApplication app, String startedMainId) {
        PushMessageEntity push = new Gson().fromJson(SpUtil.getPushMessageSave(), PushMessageEntity.class);
        // Cleared before the query, so a kept push is handled at most once, even when the query
        // fails.
        SpUtil.setPushMessageSave("");
        if (push == null || (startedMainId != null && startedMainId.equals(push.getMainId()))) {
            return;
        }
        new AcceptOrderTaskQueryModel((data, msgId, mainId, msgType) -> {
            // An answer that is not 200 or has no receivers raises no popup.
            if (data.getCode() != 200 || data.getResult() == null || data.getResult().getReceiverList() == null
                    || data.getResult().getReceiverList().isEmpty()) {
                return;
            }
            // With a screen in front the popup is raised over it at once; otherwise it waits in
            // PopupCacheManager for H5Activity.
            if (app.getActiveActivityCount() > 0) {
                // NEW_TASK is needed because this starts from the Application context, not from an
                // activity.
                app.startActivity(new Intent(app, TransparentActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra(TransparentActivity.MSG_ID, msgId)
                        .putExtra(TransparentActivity.MAIN_ID, mainId)
                        .putExtra(TransparentActivity.MSG_TYPE, msgType)
                        .putExtra(TransparentActivity.TASKQUERYRET_DATA, data));
            } else {
                // The push's ids travel inside the cached JSON, as the intent extras do for
                // TransparentActivity.
                data.getResult().setMsgId(msgId);
                data.getResult().setMsgMainId(mainId);
                data.getResult().setMsgType(msgType);
                PopupCacheManager.getInstance(app).cachePopupData(new Gson().toJson(data));
            }
        }).taskQuery("", push.getMainId(), push.getMsgType());
    }

    /** A push that started the app carries an accept-order popup: it shows once H5Activity starts. */
    private void cachePopup(Intent intent) {
        // A start without this extra, or with no result in it, caches nothing.
        TaskQueryRetData data = (TaskQueryRetData) intent.getSerializableExtra(TransparentActivity.TASKQUERYRET_DATA);
        if (data == null || data.getResult() == null) {
            return;
        }
        data.getResult().setMsgId(intent.getStringExtra(TransparentActivity.MSG_ID));
        data.getResult().setMsgMainId(intent.getStringExtra(TransparentActivity.MAIN_ID));
        data.getResult().setMsgType(intent.getStringExtra(TransparentActivity.MSG_TYPE));
        // The cache holds one popup: this replaces any popup already waiting.
        PopupCacheManager.getInstance(this).cachePopupData(new Gson().toJson(data));
    }
}
