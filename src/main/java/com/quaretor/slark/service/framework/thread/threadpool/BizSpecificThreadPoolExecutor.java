/*
 * A thread pool that passes its sizes, keep-alive, queue, thread factory and rejection handler
 * unchanged to ThreadPoolExecutor. Unlike TaskPoolExecutor it cannot be paused, and core-thread
 * timeout stays at its default of off.
 */
package com.quaretor.slark.service.framework.thread.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BizSpecificThreadPoolExecutor extends ThreadPoolExecutor {

    public BizSpecificThreadPoolExecutor(int coreSize, int maxSize, long keepAlive, TimeUnit unit,
                                         BlockingQueue<Runnable> workQueue, ThreadFactory factory,
                                         RejectedExecutionHandler handler) {
        super(coreSize, maxSize, keepAlive, unit, workQueue, factory, handler);
    }
}
