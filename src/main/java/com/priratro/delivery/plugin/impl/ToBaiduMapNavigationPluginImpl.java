/*
 * Asks in one batch for location, audio, storage and network permissions when the page calls it,
 * and shows a dialog pointing to the settings if any of them is refused. It never sends a result
 * to the page: pluginResult returns true at once, whatever the outcome.
 */
package com.priratro.delivery.plugin.impl;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.priratro.delivery.constants.CommonPluginConstant;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.AlertDialogUtils;
import com.priratro.delivery.utils.StringConstantUtils;
import com.quaretor.component.permission.api.UMPPermissionController;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

public class ToBaiduMapNavigationPluginImpl implements IBasePlugin {
    private static final String TAG = ToBaiduMapNavigationPluginImpl.class.getName();

    @Override
    public boolean pluginResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        Activity activity = h5Event.getActivity();
        String params = h5Event.getParam().getString(CommonPluginConstant.PARAMENTS);
        Log.d(TAG, "pluginResult: " + params);
        requestPermission(activity, params);
        return true;
    }

    /**
     * 定位等权限授权
     */
    private void requestPermission(Activity activity, String params) {
        // A null, finishing or destroyed activity skips the request without showing any dialog.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity 为空");
            return;
        }
        // All permissions go into the same request, so the callback sees them together and
        // isAllGranted is true only when every one was granted.
        UMPPermissionController.with(activity)
                .permission(Manifest.permission.RECORD_AUDIO)
                .permission(Manifest.permission.ACCESS_NETWORK_STATE)
                .permission(Manifest.permission.INTERNET)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.MODIFY_AUDIO_SETTINGS)
                .permission(Manifest.permission.ACCESS_WIFI_STATE)
                .permission(Manifest.permission.CHANGE_WIFI_STATE)
                .enableRetryStrategy(false)
                .onPermissionRequestFinished((isAllGranted, success, fail, requestCode) -> {
                    // A full grant needs no further step here; any refusal shows the settings
                    // dialog.
                    StringConstantUtils.printLog(isAllGranted, success, fail);
                    if (!isAllGranted) {
                        AlertDialogUtils.resetRequestPermissionDialog(activity, "拍照权限被拒绝", "请在权限设置中把拍照权限设置为始终允许!");
                    }
                    return null;
                }).run();
    }
}
