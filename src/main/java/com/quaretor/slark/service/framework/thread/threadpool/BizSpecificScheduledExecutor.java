/*
 * A scheduled thread pool that hands its core size, thread factory and rejection handler straight
 * to ScheduledThreadPoolExecutor and adds no behaviour of its own.
 */
package com.quaretor.slark.service.framework.thread.threadpool;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class BizSpecificScheduledExecutor extends ScheduledThreadPoolExecutor {

    public BizSpecificScheduledExecutor(int coreSize, ThreadFactory factory, RejectedExecutionHandler handler) {
        super(coreSize, factory, handler);
    }
}
