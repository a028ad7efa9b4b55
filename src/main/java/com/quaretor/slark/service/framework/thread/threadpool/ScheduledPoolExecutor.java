/*
 * A scheduled thread pool built from a core size, thread factory and rejection handler, with one
 * extra shutdown variant.
 */
package com.quaretor.slark.service.framework.thread.threadpool;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class ScheduledPoolExecutor extends ScheduledThreadPoolExecutor {

    public ScheduledPoolExecutor(TaskPoolRunnable.TaskType taskType, int coreSize, ThreadFactory factory,
                                 RejectedExecutionHandler handler) {
        super(coreSize, factory, handler);
    }

    /** Shuts the pool down; delayed tasks that have not started are dropped. */
    public void shutdownValidly() {
        // With this policy off, shutdown() cancels queued one-shot delayed tasks instead of
        // letting them fire later.
        setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        shutdown();
    }
}
