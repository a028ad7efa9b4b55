/*
 * Handles the settingLocationPermission bridge call. It opens this app's system settings page, and
 * when that page returns it requests background location permission, starts BadLocationService if
 * granted and tells the page success true or false. The plugin registers with
 * H5ActivityResultManager on each call so that onGetResult receives the settings result, and it
 * unregisters in onRelease. The bridge context and activity are kept in fields between
 * pluginResult and that later callback.
 */
package com.priratro.delivery.plugin.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.baidu_location.BadLocationService;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.StringConstantUtils;
import com.quaretor.component.permission.api.UMPPermissionController;
import com.quaretor.slark.service.core.activity.H5ActivityResultManager;
import com.quaretor.slark.service.core.activity.OnH5ActivityResult;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;
import com.quaretor.slark.service.core.api.H5SimplePlugin;

@PluginType("settingLocationPermission")
public class SettingLocationPermission extends H5SimplePlugin implements IBasePlugin, OnH5ActivityResult {
    private static final String TAG = SettingLocationPermission.class.getSimpleName();
    private H5BridgeContext context;
    private Activity activity;
    /**
     * Tags the settings launch so that onGetResult ignores results meant for other requests.
     */
    private static final int LOCATION_SETTINGS_REQUEST_CODE = 0x10001;

    @Override
    public void onRelease() {
        H5ActivityResultManager.getInstance().remove(this);
    }

    @Override
    public boolean pluginResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        // Registration happens before the settings page is launched, so the plugin is listening by
        // the time the result comes back.
        H5ActivityResultManager.getInstance().put(this);
        context = h5BridgeContext;
        activity = h5Event.getActivity();
        // 打开本应用的详情设置页
        if (activity != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri packageURI = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(packageURI);
            // These flags keep the settings page out of the back stack and the recents list once
            // the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivityForResult(intent, LOCATION_SETTINGS_REQUEST_CODE);
        }
        // Returns true even with no activity; in that case no settings page opens and the page
        // never gets a result.
        return true;
    }

    @Override
    public void onGetResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onGetResult: requestCode: " + requestCode + " resultCode:" + resultCode);
        // The result code is not checked, so leaving settings in any way moves on to the
        // permission request.
        if (requestCode == LOCATION_SETTINGS_REQUEST_CODE) {
            // The whole permission request is the single statement of this if, so with no stored
            // activity or context the page gets no answer.
            if (activity != null && context != null)
                UMPPermissionController.with(activity)
                        .permission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        .onPermissionRequestFinished((isAllGranted, success, fail, requestCode2) -> {
                            StringConstantUtils.printLog(isAllGranted, success, fail);
                            // Success needs a full grant and exactly one granted permission, the
                            // one requested here.
                            if (isAllGranted && success.size() == 1) {
                                //已经授权
                                startLocationService(activity, context);
                            } else {
                                //没授权
                                requestErrorResult(context);
                            }
                            return null;
                        }).run();
        }
    }

    /**
     * 开启定位后台保活服务
     */
    private void startLocationService(Activity activity, H5BridgeContext context) {
        // The service's static running flag prevents a second start, and success is reported
        // either way.
        if (!isServiceRunning()) {
            Intent startIntent = new Intent(activity, BadLocationService.class);
            //8.0以上启动服务的方式,前台服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "android 8.0+ startLocationService: 定位服务已启动");
                activity.startForegroundService(startIntent);
            } else {
                //8.0下启动服务的方式
                Log.d(TAG, "android 低于8.0 startLocationService: 定位服务已启动");
                activity.startService(startIntent);
            }
        }
        sendResult(context, true);
    }

    private void requestErrorResult(H5BridgeContext context) {
        //获取权限失败
        sendResult(context, false);
    }

    /**
     * 回调结果数据
     */
    private void sendResult(H5BridgeContext context, boolean isSuccess) {
        if (context != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", isSuccess);
            context.sendBridgeResult(jsonObject);
        }
    }

    private static boolean isServiceRunning() {
        return BadLocationService.isRunning;
    }

}
