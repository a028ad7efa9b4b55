/*
 * Declares the container's scheduling contract as an abstract service: serial and parallel
 * execution, delayed and periodic tasks, tagged transactions, per-type thread pools, an ordered
 * executor keyed by strings, idle tasks, and controls that pause and resume pools by type. No
 * behaviour is defined here; a subclass supplies every method, and asyncTaskExecutor is the one
 * piece of state shared with it.
 */
package com.quaretor.slark.service.framework.thread;

import com.quaretor.slark.service.framework.service.ext.ExternalService;
import com.quaretor.slark.service.framework.thread.exe.AsyncTaskExecutor;
import com.quaretor.slark.service.framework.thread.exe.OrderedExecutor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The container's thread pools.
 */
public abstract class TaskScheduleService extends ExternalService {

    /**
     * The pool categories taken by acquireExecutor and by yield, resume, pause and restore.
     */
    public enum ScheduleType {
        IO, URGENT_DISPLAY, URGENT_HOME_PAGE, URGENT, NORMAL, RPC, MMS_HTTP, MMS_DJANGO, BIZ_SPECIFIC, SYNC, ORDERED
    }

    /**
     * Left for subclasses to set, since nothing here assigns it.
     */
    protected AsyncTaskExecutor asyncTaskExecutor;

    public abstract void serialExecute(Runnable mr);

    public abstract void serialExecute(Runnable mr, String tag);

    public abstract void parallelExecute(Runnable mr);

    public abstract void parallelExecute(Runnable mr, String tag);

    /**
     * Each of the three scheduling methods returns a ScheduledFuture, through which the caller can
     * cancel the task or wait for it.
     */
    public abstract ScheduledFuture<?> schedule(Runnable mr, String tag, long delay, TimeUnit unit);

    public abstract ScheduledFuture<?> scheduleAtFixedRate(Runnable mr, String tag, long initialDelay, long period, TimeUnit unit);

    public abstract ScheduledFuture<?> scheduleWithFixedDelay(Runnable mr, String tag, long initialDelay, long delay, TimeUnit unit);

    /**
     * addTransaction returns a String tag, and removeTransaction and onPipelineFinished take a tag
     * of that type.
     */
    public abstract String addTransaction(Transaction tran);

    public abstract void removeTransaction(String tag);

    public abstract void onPipelineFinished(String tag);

    public abstract ThreadPoolExecutor acquireExecutor(ScheduleType type);

    public abstract ScheduledThreadPoolExecutor acquireScheduledExecutor();

    public abstract OrderedExecutor<String> acquireOrderedExecutor();

    public abstract ThreadPoolExecutor getOrderedExecutorCore();

    public abstract ThreadPoolExecutor acquireBizSpecificExecutor();

    public abstract ScheduledThreadPoolExecutor acquireBizSpecificScheduledExecutor();

    /**
     * Both idle-task methods return a boolean for whether the task was accepted.
     */
    public abstract boolean addIdleTask(Runnable mr);

    public abstract boolean addIdleTask(Runnable mr, String tag, int delay);

    public abstract void yield(ScheduleType scheduleType);

    public abstract void resume(ScheduleType scheduleType);

    public abstract void pause(ScheduleType scheduleType);

    public abstract void restore(ScheduleType scheduleType);

    /**
     * pauseAll and resumeAll act on all pools at once, where pause and resume take one
     * ScheduleType.
     */
    public abstract void pauseAll();

    public abstract void resumeAll();

    public abstract String dump();
}
