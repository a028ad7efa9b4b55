/*
 * Takes a JSON object delivered as the result of an operation.
 */
package com.quaretor.slark.service.core.api;

import com.alibaba.fastjson.JSONObject;

public interface H5CallBack {

    void onCallBack(JSONObject result);
}
