/*
 * Callback that receives the list of topic names from a manager's getTopic.
 */
package com.veltalio.mobile.push;

import java.util.List;

public interface OnGetSubscribeListener {
    /**
     * 获取主题
     */
    void onTopicsReceive(List<String> s);
}
