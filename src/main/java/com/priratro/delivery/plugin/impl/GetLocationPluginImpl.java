/*
 * Answers a "getLocation" call with latitude, longitude and address. It first tries the location
 * manager for the current activity and falls back to values stored through SpUtil. Both paths
 * report success true, and pluginResult returns false either way. No answer is sent when the
 * bridge context is null.
 */
package com.priratro.delivery.plugin.impl;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.baidu_location.RiderLocationManager;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.SpUtil;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

@PluginType(value = "getLocation")
public class GetLocationPluginImpl implements IBasePlugin {
    private static final String TAG = GetLocationPluginImpl.class.getName();

    @Override
    public boolean pluginResult(H5Event event, H5BridgeContext h5BridgeContext) {
        if (event.getActivity() != null) {
            RiderLocationManager manager = RiderLocationManager.getInstance(event.getActivity());
            manager.requestLocation();
            BDLocation location = manager.getBDLocation();
            // With no fix yet, or no activity, the saved location is answered.
            if (location != null) {
                // 1. 获取经纬度（纬度、经度，单位：度）
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                // 2. 获取地址信息
                String address = location.getAddrStr();
                Log.d(TAG, "latitude: " + lat + ",longitude: " + lon + "，address: " + address);
                // 返回数据到前端
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", true);
                // This path puts numeric doubles, while sendResult puts the stored values, so the
                // page may receive a different value type for the same keys.
                jsonObject.put("longitude", lon);
                jsonObject.put("latitude", lat);
                jsonObject.put("address", address);
                if (h5BridgeContext != null) {
                    h5BridgeContext.sendBridgeResult(jsonObject);
                }
                // Returns here so that a page which already has a live location does not also
                // receive the stored one.
                return false;
            }
        }
        sendResult(h5BridgeContext);
        return false;
    }

    // 使用本地保存的定位数据返回前端
    private void sendResult(H5BridgeContext h5BridgeContext) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("success", true);
        Log.d(TAG, "获取经纬度: " + SpUtil.getLongitude());
        // Only longitude is checked. When it is empty the answer is just {success:true}, with no
        // coordinates or address.
        if (!TextUtils.isEmpty(SpUtil.getLongitude())) {
            jsonObject.put("longitude", SpUtil.getLongitude());
            jsonObject.put("latitude", SpUtil.getLatitude());
            jsonObject.put("address", SpUtil.getAddrstr());
        }
        if (h5BridgeContext != null) {
            h5BridgeContext.sendBridgeResult(jsonObject);
        }
    }
}
