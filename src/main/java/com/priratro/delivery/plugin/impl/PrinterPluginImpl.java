/*
 * Sends print data from the page to PrintDemoActivity. pluginResult registers the instance for
 * activity results, keeps the bridge context, and parses the JSON string under
 * CommonPluginConstant.PARAMENTS into a MapDetailsBean. requestPermission then asks for BLUETOOTH
 * and BLUETOOTH_ADMIN, and when both are granted startPrintActivity launches the print screen with
 * request code 222. onGetResult replies success true only when that screen finishes with
 * RESULT_OK. Empty data, a denied permission or any other result sends no reply.
 */
package com.priratro.delivery.plugin.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.bean.MapDetailsBean;
import com.priratro.delivery.constants.CommonPluginConstant;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.AlertDialogUtils;
import com.priratro.delivery.utils.StringConstantUtils;
import com.priratro.delivery.view.PrintDemoActivity;
import com.quaretor.component.permission.api.UMPPermissionController;
import com.quaretor.slark.service.core.activity.H5ActivityResultManager;
import com.quaretor.slark.service.core.activity.OnH5ActivityResult;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

/**
 * 功能描述：蓝牙打印
 */
@PluginType("printer")
public class PrinterPluginImpl implements IBasePlugin, OnH5ActivityResult {

    private static final String TAG = PrinterPluginImpl.class.getSimpleName();

    @Override
    public boolean isAvailable() {
        Log.d(TAG, "isAvailable: 不能被加载");
        return false;
    }

    private static final int REQUEST_CODE_PRINT = 222; // 定义打印请求码
    /**
     * Kept for onGetResult, which runs after pluginResult has returned, once the print screen
     * closes.
     */
    private H5BridgeContext h5BridgeContext;

    @Override
    public boolean pluginResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        // 初始化插件并注册 Activity 结果监听
        H5ActivityResultManager.getInstance().put(this); // 注册结果监听器
        this.h5BridgeContext = h5BridgeContext; // 保存 H5 上下文
        Activity activity = h5Event.getActivity();
        // getParam() is dereferenced without a check, so the event must carry parameters.
        String datajson = h5Event.getParam().getString(CommonPluginConstant.PARAMENTS);
        if (TextUtils.isEmpty(datajson)) {
            Log.d(TAG, "pluginResult: 打印传过来的数据为空");
            Toast.makeText(h5Event.getActivity(), "打印传过来的数据为空", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "前端传过来的打印数据: " + datajson);
            // fastjson maps the payload's fields onto MapDetailsBean; a null result skips the
            // permission request and the page gets no reply.
            MapDetailsBean detailsBean = JSON.parseObject(datajson, MapDetailsBean.class);
            if (detailsBean != null) {
                requestPermission(activity, detailsBean);
            }
        }
        return false;
    }

    /**
     * 请求蓝牙权限
     */
    private void requestPermission(Activity activity, MapDetailsBean detailsBean) {
        // 检查 Activity 是否有效
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity 为空");
            return;
        }
        UMPPermissionController
                .with(activity)
                .permission(Manifest.permission.BLUETOOTH) /* 指定请求的权限 */
                .permission(Manifest.permission.BLUETOOTH_ADMIN) /* 指定请求的权限 */
                .enableRetryStrategy(false) /* 不启用重试策略 */
                .onPermissionRequestFinished((allGranted, grantedList, deniedList, shouldShowRequestPermissionRationaleList) -> {
                    StringConstantUtils.printLog(allGranted, grantedList, deniedList);
                    Log.d(TAG, "requestPermission: " + allGranted);
                    if (allGranted) {
                        startPrintActivity(activity, detailsBean);
                    } else {
                        /* 权限未授予时，弹出对话框引导用户授予权限 */
                        AlertDialogUtils.resetRequestPermissionDialog(activity, "蓝牙权限被拒绝", "请在权限设置中把蓝牙权限设置为允许!");
                    }
                    return null;
                })
                .run();
    }

    /**
     * 跳转到打印页面
     */
    private void startPrintActivity(Activity activity, MapDetailsBean detailsBean) {
        Log.d(TAG, "startPrintActivity: 跳转到打印机");
        Intent printIntent = new Intent(activity, PrintDemoActivity.class); // 启动打印设备的的 Intent
        // putExtra accepts the bean only because MapDetailsBean is Serializable or Parcelable.
        printIntent.putExtra(PrintDemoActivity.DATA_BEAN, detailsBean);
        activity.startActivityForResult(printIntent, REQUEST_CODE_PRINT); // 启动打印活动
    }

    /**
     * Receives activity results through the registration made in pluginResult; only request code
     * 222 with RESULT_OK produces a reply, and nothing here removes the registration.
     */
    @Override //onActivityResult回调
    public void onGetResult(int requestCode, int resultCode, Intent data) {
        // 处理打印设备返回的结果
        if (requestCode == REQUEST_CODE_PRINT && resultCode == Activity.RESULT_OK) {
            // The null check covers a result that arrives before any pluginResult call has stored
            // a context.
            if (h5BridgeContext != null) {
                JSONObject object = new JSONObject();
                object.put("success", true); // 设置成功标志
                h5BridgeContext.sendBridgeResult(object); // 发送结果到 H5
            }
        }
    }

}
