/*
 * A pausable pool that can let its core threads time out, and whose shutdown does not leave paused
 * workers stuck.
 */
package com.quaretor.slark.service.framework.thread.threadpool;

import com.quaretor.slark.service.framework.thread.pipeline.PausableThreadPoolExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TaskPoolExecutor extends PausableThreadPoolExecutor {

    public TaskPoolExecutor(TaskPoolRunnable.TaskType taskType, int coreSize, int maxSize, long keepAlive, TimeUnit unit,
                            boolean allowCoreTimeout, BlockingQueue<Runnable> workQueue, ThreadFactory factory,
                            RejectedExecutionHandler handler) {
        super(coreSize, maxSize, keepAlive, unit, workQueue, factory, handler);
        // ThreadPoolExecutor refuses core timeout when keep-alive is zero, so it is only turned on
        // when keepAlive is greater than 0.
        allowCoreThreadTimeOut(allowCoreTimeout && keepAlive > 0);
    }

    /** Shuts the pool down, letting queued tasks finish. */
    public void shutdownValidly() {
        // Releases paused workers first; without this they would wait forever and queued tasks
        // would never drain.
        setNotPausable(true);
        shutdown();
    }
}
