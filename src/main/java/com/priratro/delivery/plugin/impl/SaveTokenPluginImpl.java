/*
 * Handles the saveToken bridge call from the web page. It reads a JSON string of login data from
 * the event, stores the token and a display name built from that data through SpUtil, and reports
 * whether the token was stored. Any parse or save failure is logged and becomes false.
 */
package com.priratro.delivery.plugin.impl;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.constants.CommonPluginConstant;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.SpUtil;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

import java.util.Map;

@PluginType("saveToken")
public class SaveTokenPluginImpl implements IBasePlugin {
    private static final String TAG = SaveTokenPluginImpl.class.getSimpleName();

    @Override
    public boolean pluginResult(H5Event event, H5BridgeContext h5BridgeContext) {
        return isSuccess(event);
    }

    /**
     * Returns false for an empty parameter string or for any thrown exception. Otherwise it
     * returns what SpUtil.putDengLuBZ reports for the token; the name is saved without its result
     * being checked.
     */
    private boolean isSuccess(H5Event event) {
        try {
            String params = event.getParam().getString(CommonPluginConstant.PARAMENTS);
            Log.d(TAG, "前端返回的token: " + params);
            if (!TextUtils.isEmpty(params)){
               Map<String, String> map =  JSON.parseObject(params, new TypeReference<Map<String, String>>(){});
               String token = map.get("token");
               // getName runs before anything is saved, so if it throws, neither the token nor the
               // name is written.
               String name = getName(map);
                Log.d(TAG, "解析得到的name是: " + name);
                Log.d(TAG, "解析得到的token是: " + token);
                boolean putDengLuBZ = SpUtil.putDengLuBZ(token);
                SpUtil.setName(name);
                return putDengLuBZ ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "保存用户信息报错: " + e.getMessage());
        }
        return false;
    }

    /**
     * Builds realName@last-four-digits. For example, realName Tester and phone 13800001234 give
     * Tester@1234, and with no phone the result is Tester@. A phone shorter than four characters
     * makes substring throw, which isSuccess catches.
     */
    private String getName(Map<String, String> map) {
        String phone = map.get("phone");
        String number = "";
        if (phone != null && !TextUtils.isEmpty(phone)){
            int length = phone.length();
            // 取手机号码的最后四位数
            number = phone.substring(length - 4);
        }
        String realName = map.get("realName");
        String name = realName + "@" + number;
        return name;
    }
}
