/*
 * Handles the scanOrderPopup bridge call by taking a taskNumber from the page's JSON parameters
 * and starting a task query through AcceptOrderTaskQueryModel, with this plugin passed as the
 * model's view. The query result comes back through the getTaskSuccess view callback, which either
 * opens TransparentActivity with the result or sends a failure message to the page. The activity
 * and bridge context are kept in fields between the call and that callback, so a newer call
 * replaces the ones a pending query will use.
 */
package com.priratro.delivery.plugin.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.bean.TaskQueryRetData;
import com.priratro.delivery.constants.CommonPluginConstant;
import com.priratro.delivery.model.AcceptOrderTaskQueryModel;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.view.AcceptOrderTaskQueryView;
import com.priratro.delivery.view.TransparentActivity;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

import java.util.Map;

/**
 * 扫描条码获取单号调用接单任务查询接口
 * */
@PluginType("scanOrderPopup")
public class ScanOrderPopupPluginImpl implements IBasePlugin, AcceptOrderTaskQueryView {
    private static final String TAG = ScanOrderPopupPluginImpl.class.getSimpleName();
    private H5BridgeContext h5BridgeContext;
    private Activity activity;
    @Override
    public boolean pluginResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        this.h5BridgeContext = h5BridgeContext;
        return isSuccess(h5Event);
    }

    /**
     * Returns true as soon as a query has been started, so the page hears nothing more unless the
     * query fails. It returns false when the parameters are empty or lack taskNumber. The
     * taskNumber may be any JSON value and is passed on in its toString form.
     */
    private boolean isSuccess(H5Event h5Event) {
        activity = h5Event.getActivity();
        String paramsString = h5Event.getParam().getString(CommonPluginConstant.PARAMENTS);
        Log.d(TAG, "前端返回的参数: " + paramsString);
        Map<String, Object> paramsStringMap = JSON.parseObject(paramsString, new TypeReference<Map<String, Object>>(){});
        if (paramsStringMap != null && paramsStringMap.size() > 0) {
            Object taskNumber = paramsStringMap.get("taskNumber");
            Log.d(TAG, "前端返回的数据解析后的参数taskNumber: " + taskNumber);
            if (taskNumber != null) {
                AcceptOrderTaskQueryModel acceptOrderTaskQueryModel = new AcceptOrderTaskQueryModel(this);
                acceptOrderTaskQueryModel.taskQuery("", taskNumber.toString(), "");
                return true;
            }
        }
        return false;
    }
    /**
     * A code of 200 with at least one receiver opens TransparentActivity, carrying the message id,
     * main id, type and the whole result. A 200 with no receivers, or with no stored activity,
     * starts nothing and sends nothing. Any other code sends success false with the result's
     * message, if a bridge context was stored.
     */
    @Override
    public void getTaskSuccess(TaskQueryRetData taskQueryRetData, String msgId, String mainId, String msgType) {
        if(200 == taskQueryRetData.getCode()){
            Log.e("消息","msgType:" + msgType + " mainId:" + mainId);
            //有效返回
            if(taskQueryRetData.getResult() != null && taskQueryRetData.getResult().getReceiverList() != null && taskQueryRetData.getResult().getReceiverList().size() > 0){
                if (activity == null) return;
                Intent intent = new Intent(activity, TransparentActivity.class);
                intent.putExtra(TransparentActivity.MSG_ID, msgId);
                intent.putExtra(TransparentActivity.MAIN_ID, mainId);
                intent.putExtra(TransparentActivity.MSG_TYPE, msgType);
                intent.putExtra(TransparentActivity.TASKQUERYRET_DATA, taskQueryRetData);
                activity.startActivity(intent);
            }

        }else{
            //无效返回
            if (h5BridgeContext != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", false);
                jsonObject.put("msg",taskQueryRetData.getMessage());
                h5BridgeContext.sendBridgeResult(jsonObject);
            }
        }
    }
}
