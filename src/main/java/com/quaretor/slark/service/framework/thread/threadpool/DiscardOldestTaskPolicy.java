package com.quaretor.slark.service.framework.thread.threadpool;

import com.quaretor.slark.service.core.util.H5Log;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Drops the oldest queued task of a full pool to take the new one.
 */
public class DiscardOldestTaskPolicy extends ThreadPoolExecutor.DiscardOldestPolicy {

    private final TaskPoolRunnable.TaskType taskType;

    public DiscardOldestTaskPolicy(TaskPoolRunnable.TaskType taskType) {
        this.taskType = taskType;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        H5Log.w("DiscardOldestTaskPolicy", taskType + " pool is full, the oldest task is dropped");
        // The parent drops the head of the queue and retries. After shutdown it drops the new task
        // instead, yet this warning is still logged.
        super.rejectedExecution(r, e);
    }
}
