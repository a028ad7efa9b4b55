/*
 * A thread pool whose workers, while it is paused, wait before starting their next task; tasks
 * still queue, but none start until resume. Marking the pool not pausable turns pause into a no-op
 * and releases any held workers.
 */
package com.quaretor.slark.service.framework.thread.pipeline;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool whose workers can be held before their next task, unless it is marked not pausable.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

    private boolean paused;
    private boolean notPausable;

    public PausableThreadPoolExecutor(int coreSize, int maxSize, long keepAlive, TimeUnit unit,
                                      BlockingQueue<Runnable> workQueue, ThreadFactory factory,
                                      RejectedExecutionHandler handler) {
        super(coreSize, maxSize, keepAlive, unit, workQueue, factory, handler);
    }

    public synchronized void setNotPausable(boolean notPausable) {
        this.notPausable = notPausable;
        if (notPausable) {
            resume();
        }
    }

    public synchronized void pause() {
        paused = !notPausable;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        synchronized (this) {
            // This loops because wait() may return without resume having been called. A task that
            // is already running is not stopped; only each worker's next task is held.
            while (paused) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops waiting, so the task runs even though
                    // the pool is paused.
                    t.interrupt();
                    return;
                }
            }
        }
    }
}
