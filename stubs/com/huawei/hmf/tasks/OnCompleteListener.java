// Stand-in for Huawei's HMS push SDK, which no registry serves; its push service commands devices.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
