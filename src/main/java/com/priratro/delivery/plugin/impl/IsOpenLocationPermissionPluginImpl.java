/*
 * Answers the isOpenLocation bridge call by checking that the device location setting is on and
 * obtaining fine and coarse location permission. On Android 10 and above it also obtains
 * background location permission, then starts BadLocationService if it is not already running.
 * isOpenLocation registers an observer on the location-mode setting and checks it,
 * requestLocationPermissions runs the PermissionX dialog, and its callbacks lead either to
 * startLocationService or to requestErrorResult. Each branch after the busy check ends in
 * sendResult, which unregisters the observer, replies with success true or false and clears
 * isPermissionRequesting. That flag and the activity field are instance state shared across calls,
 * so one request must finish before another is served.
 */
package com.priratro.delivery.plugin.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.baidu_location.BadLocationService;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.SpUtil;
import com.priratro.delivery.utils.StringConstantUtils;
import com.permissionx.guolindev.PermissionX;
import com.quaretor.component.permission.api.UMPPermissionController;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

/**
 * 功能描述：判断有无开启定位
 */
@PluginType("isOpenLocation")
public class IsOpenLocationPermissionPluginImpl implements IBasePlugin {

    private static final String TAG = IsOpenLocationPermissionPluginImpl.class.getName();
    // 创建一个标志变量，用来表示是否正在请求权限
    private boolean isPermissionRequesting = false;
    /**
     * Kept so that the next call or sendResult can unregister the same observer instance.
     */
    private ContentObserver locationModeObserver;
    /**
     * Set anew by each call and read by checkLocationMode, including when the observer fires
     * later.
     */
    private Activity activity;

    @Override
    public boolean pluginResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        // While an earlier request is still waiting on a permission dialog, a new call is
        // acknowledged with true but gets no bridge reply of its own and starts nothing.
        if (isPermissionRequesting) {
            return true;
        }
        isOpenLocation(h5Event, h5BridgeContext);
        return true;
    }

    /**
     * 是否开启定位服务
     */
    private void isOpenLocation(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        activity = h5Event.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity 为空");
            // No activity is passed on, so sendResult skips unregistering and only replies false.
            sendResult(null, h5BridgeContext, false);
            return;
        }
        initLocationObserver();
        // 检查定位模式并请求权限
        if (!checkLocationMode()) {
            sendResult(activity, h5BridgeContext, false);
            return;
        }
        requestLocationPermissions(activity, h5BridgeContext);
    }

    /**
     * 初始化检查状态
     */
    private void initLocationObserver() {
        // 上一次的观察者先注销
        if (locationModeObserver != null) {
            // Dropping the previous call's observer first keeps at most one registration from this
            // plugin instance.
            activity.getContentResolver().unregisterContentObserver(locationModeObserver);
        }
        // 初始化 ContentObserver
        locationModeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // The re-check only logs and, when the mode is off, shows the toast again; its
                // boolean is not used, so a permission request in progress carries on unchanged.
                super.onChange(selfChange);
                // 监听到 locationMode 发生变化时执行检查
                checkLocationMode();
            }
        };
        // 注册观察者
        activity.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_MODE),
                false,
                locationModeObserver
        );
    }

    /**
     * 检查模式
     */
    private boolean checkLocationMode() {
        try {
            // A missing setting reads as the default 0, which equals LOCATION_MODE_OFF, so it
            // counts as location turned off.
            int locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                Log.d(TAG, "定位服务总开关已关闭！");
                Toast.makeText(activity, "定位服务按钮已关闭,请把手机定位服务按钮打开", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                Log.d(TAG, "定位服务总开关已打开！");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure reading the setting is handled the same way as location being off.
            return false;
        }
    }

    /**
     * h5开启定位服务
     */
    private void startLocationService(Activity activity, H5BridgeContext h5BridgeContext) {
        if (!isServiceRunning()) {
            Intent startIntent = new Intent(activity, BadLocationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "android 8.0+ startLocationService: 定位服务已启动");
                // From 8.0 onwards the platform requires a service started this way to call
                // startForeground shortly after it starts.
                activity.startForegroundService(startIntent); // 针对 Android 8.0 及以上
            } else {
                Log.d(TAG, "android 低于8.0 startLocationService: 定位服务已启动");
                activity.startService(startIntent);
            }
        }
        // The page is told success even when the service was already running and no new start was
        // issued.
        sendResult(activity, h5BridgeContext, true);
    }


    /**
     * Manifest.permission.ACCESS_FINE_LOCATION:精确定位
     * Manifest.permission.ACCESS_COARSE_LOCATION:粗略定位
     * 请求获取定位权限
     */
    private void requestLocationPermissions(Activity activity, H5BridgeContext h5BridgeContext) {
        // 设置标志变量为true，表示正在请求权限
        isPermissionRequesting = true;
        final String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // The cast requires the host activity to be a FragmentActivity; any other Activity fails
        // here with ClassCastException.
        PermissionX.init((FragmentActivity) activity)
                .permissions(permissions)
                .onForwardToSettings((scope, deniedList) ->
                        scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序-设置当中手动开启定位权限为始终允许",
                                "确定", "取消"))
                .request((allGranted, grantedList, deniedList) -> {
                    Log.d(TAG, allGranted + "-guaranteePermissions:" + grantedList.size() + "," + "denyPermissions:" + deniedList.size());
                    if (allGranted) {
                        // allGranted alone is not enough: the granted list must hold both
                        // requested entries, otherwise the request counts as failed.
                        if (grantedList.size() != permissions.length) {
                            requestErrorResult(activity, h5BridgeContext);
                        } else {
                            Handler handler = new Handler(Looper.getMainLooper());
                            // The follow-up runs 300 ms later on the main thread, and
                            // isPermissionRequesting stays true until it replies.
                            handler.postDelayed(() -> requestSuccessResult(activity, h5BridgeContext), 300);
                        }
                    } else {
                        requestErrorResult(activity, h5BridgeContext);
                    }
                });
    }

    /**
     * 定位请求成功回调
     */
    private void requestSuccessResult(Activity activity, H5BridgeContext h5BridgeContext) {
        // From Android 10, background location is a separate permission, so it is requested before
        // the service starts; older versions start the service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestBackgroundLocationPermission(activity, h5BridgeContext);
        } else {
            startLocationService(activity, h5BridgeContext);
        }
    }

    /**
     * 定位请求错误回调
     */
    private void requestErrorResult(Activity activity, H5BridgeContext h5BridgeContext) {
        // 清除已保存的经纬度
        if (!TextUtils.isEmpty(SpUtil.getLongitude())) {
            // Saved coordinates are cleared only when a longitude is stored; the latitude key is
            // removed on that same check.
            SpUtil.removeKey(SpUtil.KEY_LONGITUDE);
            SpUtil.removeKey(SpUtil.KEY_LATITUDE);
        }
        sendResult(activity, h5BridgeContext, false);
    }

    /**
     * 注销定位模式监听，以及h5回调
     */
    private void sendResult(Activity activity, H5BridgeContext h5BridgeContext, boolean result) {
        // 注销 ContentObserver
        if (activity != null && locationModeObserver != null) {
            activity.getContentResolver().unregisterContentObserver(locationModeObserver);
        }
        if (h5BridgeContext != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", result);
            h5BridgeContext.sendBridgeResult(jsonObject);
        }
        // Cleared on every reply path so the next pluginResult call is processed again.
        isPermissionRequesting = false;
    }

    /**
     * 申请后台定位权限
     */
    private void requestBackgroundLocationPermission(Activity activity, H5BridgeContext h5BridgeContext) {
        UMPPermissionController
                .with(activity)
                .permission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) /* 指定请求的权限 */
                .onPermissionRequestFinished((allGranted, grantedList, deniedList, denialForeverList) -> {
                    StringConstantUtils.printLog(allGranted, grantedList, deniedList);
                    if (allGranted) {
                        // Only one permission was requested, so exactly one granted entry is
                        // required before the service starts.
                        if (grantedList.size() != 1) {
                            requestErrorResult(activity, h5BridgeContext);
                        } else {
                            // 开启定位服务
                            startLocationService(activity, h5BridgeContext);
                        }
                    } else {
                        requestErrorResult(activity, h5BridgeContext);
                    }
                    return null;
                }).run();
    }

    /**
     * 判断你的服务是否已被启动
     *
     * @return true:已启动,false 未启动
     */
    private static boolean isServiceRunning() {
        // Reads the static isRunning field of BadLocationService; no system service query is made.
        return BadLocationService.isRunning;
    }


}
