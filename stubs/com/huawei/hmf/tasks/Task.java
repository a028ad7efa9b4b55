// Stand-in for Huawei's HMS push SDK, which no registry serves; its push service commands devices.
// A finished task: its listeners are told at once.
package com.huawei.hmf.tasks;

public class Task<T> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
