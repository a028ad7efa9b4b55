/*
 * Answers an "obtainValues" call with the device manufacturer as deviceType and the stored device
 * token as deviceToken. A terminalNo from UMPDeviceId is added when the event has an activity.
 * Brand and model are only logged, never sent. The bridge context is used without a null check,
 * and true is returned.
 */
package com.priratro.delivery.plugin.impl;

import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.SpUtil;
import com.quaretor.component.deviceid.api.UMPDeviceId;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

@PluginType(value = "obtainValues")
public class GetPhoneTypePluginImpl implements IBasePlugin {
    private static final String TAG = GetPhoneTypePluginImpl.class.getSimpleName();

    @Override
    public boolean pluginResult(H5Event h5Event, H5BridgeContext h5BridgeContext) {
        return getPhoneType(h5Event, h5BridgeContext);
    }

    private boolean getPhoneType(H5Event event, H5BridgeContext h5BridgeContext) {
        // 获取手机的制造商（品牌）
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        // 获取手机型号
        String model = Build.MODEL;
        String information = "制造商: " + manufacturer + "\n" +
                "品牌: " + brand + "\n" +
                "型号: " + model;
        Log.d(TAG, "getPhoneType: " + information);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("success", true);
        jsonObject.put("deviceType", Build.MANUFACTURER);
        jsonObject.put("deviceToken", SpUtil.getDeviceTokenSave());
        // 返回设备唯一编码
        if (event.getActivity() != null) {
            jsonObject.put("terminalNo", UMPDeviceId.INSTANCE.getDeviceId(event.getActivity()));
        }
        h5BridgeContext.sendBridgeResult(jsonObject);
        return true;
    }

}
