/*
 * Runs background tasks on one shared pool whose threads may end when idle. execute sets the
 * worker thread's name to the task's name before running it, so the thread keeps that name after
 * the task ends until another task renames it.
 */
package com.quaretor.component.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The component's background threads; each task's thread is named after the task.
 */
public class UMPWorkThreadPool {

    private static final UMPWorkThreadPool INSTANCE = new UMPWorkThreadPool();
    private final AtomicInteger count = new AtomicInteger();
    private final ExecutorService executor;

    private UMPWorkThreadPool() {
        // At least two threads, e.g. 2 on a one-core device and 8 on an eight-core one.
        int size = Math.max(2, Runtime.getRuntime().availableProcessors());
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                r -> new Thread(r, "ump-work-" + count.incrementAndGet()));
        // Core threads may end after 30 idle seconds as well; with the unbounded queue, extra
        // tasks wait in line rather than start more threads.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static UMPWorkThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(String name, Runnable task) {
        executor.execute(() -> {
            Thread.currentThread().setName(name);
            task.run();
        });
    }
}
