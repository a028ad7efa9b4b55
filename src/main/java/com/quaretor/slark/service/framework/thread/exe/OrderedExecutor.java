/*
 * Keeps one FIFO queue per key. The first task for an idle key runs at once, later ones wait, and
 * each finished task hands its key's next task to a pool. A key stays in the map while one of its
 * tasks is running or waiting and is removed when its queue runs dry. Tasks of one key therefore
 * run one at a time, while different keys run side by side.
 */
package com.quaretor.slark.service.framework.thread.exe;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the tasks of one key one after another, in the order they came, on the core pool
 * (or on the fallback pool while the core one is shut down).
 */
public class OrderedExecutor<K> {

    public interface RunnableHandler {
        Runnable handleOnSubmit(Runnable r);

        Runnable handleBeforeRun(Runnable r, long submitUptime);
    }

    private static RunnableHandler globalRunnableHandler;

    private final ThreadPoolExecutor core;
    private final ThreadPoolExecutor fallback;
    private final Map<K, Queue<Runnable>> queues = new HashMap<>();
    private RunnableHandler runnableHandler;

    public OrderedExecutor(ThreadPoolExecutor core, ThreadPoolExecutor fallback) {
        this.core = core;
        this.fallback = fallback;
    }

    public static void setGlobalRunnableHandler(RunnableHandler handler) {
        globalRunnableHandler = handler;
    }

    public void setRunnableHandler(RunnableHandler handler) {
        this.runnableHandler = handler;
    }

    public void submit(K key, Runnable r) {
        RunnableHandler handler = runnableHandler != null ? runnableHandler : globalRunnableHandler;
        long submitUptime = SystemClock.uptimeMillis();
        // handleOnSubmit runs now, on the caller's thread; handleBeforeRun runs later, on the
        // worker, and is given the submit time.
        Runnable task = handler == null ? r : handler.handleOnSubmit(r);
        Runnable step = () -> {
            try {
                (handler == null ? task : handler.handleBeforeRun(task, submitUptime)).run();
            } finally {
                // This sits in finally so that a task which throws still passes the key on instead
                // of stalling its queue.
                next(key);
            }
        };
        synchronized (queues) {
            Queue<Runnable> queue = queues.get(key);
            if (queue != null) {
                queue.add(step);
                return;
            }
            queues.put(key, new ArrayDeque<>());
        }
        // This runs outside the lock, so the pool's execute is never called while queues is held.
        run(step);
    }

    private void next(K key) {
        Runnable step;
        synchronized (queues) {
            Queue<Runnable> queue = queues.get(key);
            step = queue == null ? null : queue.poll();
            if (step == null) {
                // For example, if key A's first task ends with nothing queued, A is removed and
                // the next submit for A runs at once.
                queues.remove(key);
                return;
            }
        }
        run(step);
    }

    private void run(Runnable step) {
        (core.isShutdown() ? fallback : core).execute(step);
    }
}
