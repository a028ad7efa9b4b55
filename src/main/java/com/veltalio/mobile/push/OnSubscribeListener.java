package com.veltalio.mobile.push;

/**
 * Compare the result with equals against the two fixed strings.
 */
public interface OnSubscribeListener {

    /** "订阅成功" or "订阅失败". */
    void onSubscribeTopic(String result);
}
