/*
 * Handles two kinds of push message. A tapped notification's JSON data becomes a PushMessageEntity
 * whose main id and type drive a task query. The model reports back through getTaskSuccess, which
 * this class implements, and that opens TransparentActivity when the app is in the foreground or
 * InitActivity otherwise. A pass-through message is saved at the head of a JSON history list in
 * preferences and shown through MessageMiddleActivity. The context field links the click and the
 * callback, so getTaskSuccess relies on a click having set it first.
 */
package com.priratro.delivery.pfpj;

import android.content.Context;
import android.content.Intent;

import com.priratro.delivery.bean.TaskQueryRetData;
import com.priratro.delivery.model.AcceptOrderTaskQueryModel;
import com.priratro.delivery.utils.AppStateUtil;
import com.priratro.delivery.utils.PushMessageEntity;
import com.priratro.delivery.view.AcceptOrderTaskQueryView;
import com.priratro.delivery.view.InitActivity;
import com.priratro.delivery.view.TransparentActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaretor.component.utils.UMPSPUtils;
import com.veltalio.mobile.push.PFPJPushMessageReceiver;
import com.veltalio.mobile.push.PushMessage;
import com.veltalio.mobile.push.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 接收推送的消息的广播。
 */
public class PFPJPushManangerReceiver extends PFPJPushMessageReceiver implements AcceptOrderTaskQueryView {
    private static final String TAG = PFPJPushManangerReceiver.class.getSimpleName();

    /**
     * Created on the first click with this receiver as its view, and reused for later clicks.
     */
    private AcceptOrderTaskQueryModel mAcceptOrderTaskQueryModel;
    private Context context;

    //通知栏选择操作
    //参数一：上下文
    //参数二：传递过来的消息
    @Override
    public void onNotificationMessageClicked(Context context, PushMessage msg) {
        this.context = context;
        LogUtil.e("onNotificationMessageClicked  getData== : " + msg.getData());
        LogUtil.e("onNotificationMessageClicked  getType== : " + msg.getType());


        // Gson returns null for null data, and then no query is made.
        PushMessageEntity messageEntity = new Gson().fromJson(msg.getData(),PushMessageEntity.class);

        if(messageEntity != null){

            if(mAcceptOrderTaskQueryModel == null){
                mAcceptOrderTaskQueryModel = new AcceptOrderTaskQueryModel(this);
            }
            // The message id goes out empty; the query result comes back through getTaskSuccess.
            mAcceptOrderTaskQueryModel.taskQuery("",messageEntity.getMainId(),messageEntity.getMsgType());

        }

    }

    /**
     * 透传消息：保存到历史列表，并弹出消息提醒页面。
     *
     * @param context ：上下文
     * @param msg：传递过来的消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, PushMessage msg) {
        LogUtil.e("onReceivePassThroughMessage == : " + msg.getData());

        try {
            List<PushMessageEntity> list = new ArrayList<>();
            // The history is one JSON array string stored under the key list; the empty default
            // means nothing has been saved yet.
            String historyInfo = (String) UMPSPUtils.get(context, "list", "");
            PushMessageEntity item = new PushMessageEntity();
            String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            if (!historyInfo.isEmpty()) {
                list = new Gson().fromJson(historyInfo, new TypeToken<List<PushMessageEntity>>() {
                }.getType());
            }
            //倒叙存入
            item.setData(msg.getData());
            item.setTime(endTime);
            // Inserting at index 0 keeps the newest first: history [A, B] plus C is saved as [C,
            // A, B].
            list.add(0, item);

            UMPSPUtils.put(context, "list", new Gson().toJson(list));

            Intent targetIntent = new Intent(context, MessageMiddleActivity.class);
            targetIntent.setAction("" + System.currentTimeMillis());

            targetIntent.putExtra("PushType", msg.getType());
            targetIntent.putExtra("MessagData", msg.getData());

            // A receiver's context is not an Activity, so starting one from it needs NEW_TASK.
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(targetIntent);


        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    public void getTaskSuccess(TaskQueryRetData data,String msgId,String mainId,String msgType) {
        // A screen opens only when the code is 200 and the result lists at least one receiver.
        if (200 == data.getCode() && data.getResult() != null) {
            if (data.getResult().getReceiverList() != null && data.getResult().getReceiverList().size() > 0) {

                //根据app状态，选择不同的Activity进行跳转
                Intent intent = null;
                // Uses the context saved by the last onNotificationMessageClicked.
                AppStateUtil.AppRunState appState = AppStateUtil.getAppCurrentState(context);
                switch (appState) {
                    case FOREGROUND:
                        intent = new Intent(context, TransparentActivity.class);


                        LogUtil.d("前台运行");
                        break;
                    case BACKGROUND:
                        intent = new Intent(context, InitActivity.class);

                        LogUtil.d("后台挂起，进程存活");
                        break;
                    case KILLED:
                        intent = new Intent(context, InitActivity.class);

                        LogUtil.d("APP已被杀死，进程不存在");
                        break;
                    default:
                        break;
                }


                LogUtil.d("getTaskSuccess-mainId: " + data.getResult().getMainId());
                LogUtil.d("msgType:" + msgType + " mainId:" + mainId);

                /**
                 * 弹窗形式
                 */
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(TransparentActivity.MSG_ID, msgId);
                intent.putExtra(TransparentActivity.MAIN_ID, mainId);
                intent.putExtra(TransparentActivity.MSG_TYPE, msgType);
                intent.putExtra(TransparentActivity.TASKQUERYRET_DATA, data);
                context.startActivity(intent);

            }
        }

    }

}
