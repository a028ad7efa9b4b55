/*
 * Creates unstarted threads, naming each one with the prefix plus a running count and setting its
 * priority.
 */
package com.quaretor.slark.service.framework.thread.threadpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names a pool's threads after its prefix and counts them.
 */
public class TaskFactory implements ThreadFactory {

    private final String prefix;
    private final int priority;
    private final AtomicInteger count = new AtomicInteger();

    public TaskFactory(TaskPoolRunnable.TaskType taskType, String prefix, int priority) {
        this.prefix = prefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The count starts at 1, so the prefix ASYNC_ gives ASYNC_1, ASYNC_2 and so on; it counts
        // threads created, not threads still alive.
        Thread thread = new Thread(r, prefix + count.incrementAndGet());
        // The priority is clamped to the range 1 to 10: 5 stays 5 and 12 becomes 10, so
        // setPriority never gets an out-of-range value.
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        return thread;
    }

    public int getThreadCount() {
        return count.get();
    }
}
