/*
 * Callback for a task query result, together with the person code, dist number and org code
 * strings.
 */
package com.priratro.delivery.view;

import com.priratro.delivery.bean.TaskQueryRetData;

public interface AcceptOrderTaskQueryView {
    void getTaskSuccess(TaskQueryRetData taskQueryRetData, String personCode, String distNo, String orgCode);
}
