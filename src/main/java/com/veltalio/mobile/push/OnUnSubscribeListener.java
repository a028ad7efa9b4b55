package com.veltalio.mobile.push;

/**
 * Compare the result with equals against the two fixed strings.
 */
public interface OnUnSubscribeListener {

    /** "退订成功" or "退订失败". */
    void onUnSubscribeTopic(String result);
}
