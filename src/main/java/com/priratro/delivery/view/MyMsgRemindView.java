/*
 * A view implements this to be handed a MyMsgRemindBean when getting messages succeeds.
 */
package com.priratro.delivery.view;

import com.priratro.delivery.bean.MyMsgRemindBean;

public interface MyMsgRemindView {
    void getMsgSuccess(MyMsgRemindBean myMsgRemindBean);
}
