/*
 * Wraps a runnable and records the uptime at the moment it was wrapped, which updateSubmitUptime
 * can overwrite; run simply delegates.
 */
package com.quaretor.slark.service.framework.thread.threadpool;

import android.os.SystemClock;

/**
 * A task of a pool, with the time it was submitted.
 */
public class TaskPoolRunnable implements Runnable {

    public enum TaskType {
        IO, URGENT, NORMAL, RPC, MMS_HTTP, MMS_DJANGO, ORDERED, URGENT_DISPLAY, URGENT_HOME_PAGE,
        BIZ_SPECIFIC, SCHEDULED, BIZ_SPECIFIC_SCHEDULED
    }

    private final Runnable runnable;
    private long submitUptime;

    private TaskPoolRunnable(Runnable runnable) {
        this.runnable = runnable;
        // SystemClock.uptimeMillis counts milliseconds since boot, not counting deep sleep, so
        // wall-clock changes do not affect it.
        this.submitUptime = SystemClock.uptimeMillis();
    }

    public static TaskPoolRunnable obtainRunnable(Runnable runnable, TaskType taskType, int priority, String tag) {
        // Returns a new wrapper on each call; only the runnable is kept.
        return new TaskPoolRunnable(runnable);
    }

    public void updateSubmitUptime(long submitUptime) {
        this.submitUptime = submitUptime;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
