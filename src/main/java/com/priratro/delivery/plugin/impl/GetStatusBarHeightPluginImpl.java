/*
 * Answers the getStatusBarHeight bridge call with a JSON object that carries success true and the
 * status bar height in dp. pluginResult hands off to sendStatusBarHeightResult, which gets the
 * height from getStatusBarHeightDp. That method reads the platform status_bar_height dimension in
 * pixels through getStatusBarHeight and converts it with UMPDisplayUtil.px2dip. It uses 34 as the
 * fallback when the activity is unusable or no positive size is found.
 */
package com.priratro.delivery.plugin.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.plugin.IBasePlugin;
import com.quaretor.component.utils.UMPDisplayUtil;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

/**
 * 功能描述：获取状态栏高度
 */
@PluginType("getStatusBarHeight")
public class GetStatusBarHeightPluginImpl implements IBasePlugin {


    private static final String TAG = GetStatusBarHeightPluginImpl.class.getName();

    @Override
    public boolean pluginResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        // Returns true only when a JSON reply was actually handed to the bridge context.
        return sendStatusBarHeightResult(h5Event, h5BridgeContext);
    }


    /**
     * 回调callback给前端
     */
    private Boolean sendStatusBarHeightResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        Activity activity = h5Event.getActivity();
        // Without a bridge context there is nowhere to reply, so the height is never computed and
        // false is returned.
        if (h5BridgeContext != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", true);
                int statusBarHeight = getStatusBarHeightDp(activity);
                jsonObject.put("statusBarHeight", statusBarHeight); // 将状态栏高度转换为dp
                h5BridgeContext.sendBridgeResult(jsonObject);
                return true;
            } catch (Exception e) {
                // A failure while building or sending the reply is only printed; the page then
                // gets no answer and the caller sees false.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取状态栏的高度（dp）
     */
    private int getStatusBarHeightDp(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "Activity 为空");
            return 34;
        }
        // The platform dimension is read on every version; getRootWindowInsets came only in 6.0.
        int statusBarHeight = getStatusBarHeight(activity);
        Log.d(TAG, "换算后的状态栏高度: " + UMPDisplayUtil.px2dip(activity, statusBarHeight));
        // Zero means the dimension was not found, so the 34-pixel fallback is converted to dp
        // instead.
        if (statusBarHeight > 0) {
            return UMPDisplayUtil.px2dip(activity, statusBarHeight);
        }
        return UMPDisplayUtil.px2dip(activity, 34);
    }


    /**
     * 读取系统的状态栏高度
     *
     * @param context 上下文对象
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the height at
        // 0 for the caller's fallback.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        Log.d(TAG, "getStatusBarHeight状态栏高度: " + statusBarHeight);
        return statusBarHeight;
    }
}
