/*
 * Answers a "getPhoneFileToken" call with the value from SpUtil.getDengLuBZ under "token" and
 * success true, then returns true. The bridge context is used without a null check, so it must be
 * non-null.
 */
package com.priratro.delivery.plugin.impl;

import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.annotations.PluginType;
import com.priratro.delivery.plugin.IBasePlugin;
import com.priratro.delivery.utils.SpUtil;
import com.quaretor.slark.service.core.api.H5BridgeContext;
import com.quaretor.slark.service.core.api.H5Event;

@PluginType(value = "getPhoneFileToken")
public class GetPhoneFileTokenPluginImpl implements IBasePlugin {
    private static final String TAG = GetPhoneFileTokenPluginImpl.class.getSimpleName();

    @Override
    public boolean pluginResult(H5Event event, H5BridgeContext h5BridgeContext) {
        String dengLuBZ = SpUtil.getDengLuBZ();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("success", true);
        jsonObject.put("token", dengLuBZ);
        h5BridgeContext.sendBridgeResult(jsonObject);
        return true;
    }
}
