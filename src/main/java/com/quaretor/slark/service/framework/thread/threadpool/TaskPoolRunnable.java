package com.quaretor.slark.service.framework.thread.threadpool;

import android.os.SystemClock;

/**
 * A task of a pool, with its type, priority and the time it was submitted.
 */
public class TaskPoolRunnable implements Runnable {

    public enum TaskType {
        IO, URGENT, NORMAL, RPC, MMS_HTTP, MMS_DJANGO, ORDERED, URGENT_DISPLAY, URGENT_HOME_PAGE,
        BIZ_SPECIFIC, SCHEDULED, BIZ_SPECIFIC_SCHEDULED
    }

    private final Runnable runnable;
    private final TaskType taskType;
    private final int priority;
    private final String tag;
    private long submitUptime;

    private TaskPoolRunnable(Runnable runnable, TaskType taskType, int priority, String tag) {
        this.runnable = runnable;
        this.taskType = taskType;
        this.priority = priority;
        this.tag = tag;
        this.submitUptime = SystemClock.uptimeMillis();
    }

    public static TaskPoolRunnable obtainRunnable(Runnable runnable, TaskType taskType, int priority, String tag) {
        return new TaskPoolRunnable(runnable, taskType, priority, tag);
    }

    public void updateSubmitUptime(long submitUptime) {
        this.submitUptime = submitUptime;
    }

    @Override
    public void run() {
        runnable.run();
    }

    @Override
    public String toString() {
        return "TaskPoolRunnable{" + taskType + ", priority=" + priority + ", tag=" + tag + ", submitted=" + submitUptime + "}";
    }
}
