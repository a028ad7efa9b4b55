/*
 * Holds one shared set of pools: a parallel pool, a one-thread serial pool and a two-thread
 * scheduled pool. Plain tasks are wrapped in TaskPoolRunnable before they reach the parallel or
 * serial pool. Of the scheduled calls only schedule wraps its task; the fixed-rate and fixed-delay
 * calls pass theirs straight through. Transactions go to the serial pool as futures kept under a
 * random tag, so they can be cancelled until they start. The instance is built on the first
 * getInstance call and is not replaced afterwards.
 */
package com.quaretor.slark.service.framework.thread.exe;

import com.quaretor.slark.service.framework.thread.Transaction;
import com.quaretor.slark.service.framework.thread.threadpool.ScheduledPoolExecutor;
import com.quaretor.slark.service.framework.thread.threadpool.TaskFactory;
import com.quaretor.slark.service.framework.thread.threadpool.TaskPoolExecutor;
import com.quaretor.slark.service.framework.thread.threadpool.TaskPoolRunnable;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The default pools: parallel tasks, serial tasks (one at a time, in order) and scheduled tasks.
 */
public class AsyncTaskExecutor {

    private static AsyncTaskExecutor instance;

    private final TaskPoolExecutor parallel;
    private final ThreadPoolExecutor serial;
    private final ScheduledThreadPoolExecutor scheduled;
    /**
     * Maps the tag of each submitted transaction to its future; a transaction removes its own
     * entry when it starts.
     */
    private final Map<String, Future<?>> transactions = new ConcurrentHashMap<>();

    private AsyncTaskExecutor() {
        // At least two threads even on a one-core device; an 8-core device gets 8.
        int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
        // The queue is unbounded, so new work waits in the queue rather than adding threads beyond
        // cores. Idle threads, core ones included, end after 30 seconds.
        parallel = new TaskPoolExecutor(TaskPoolRunnable.TaskType.NORMAL, cores, cores * 2, 30, TimeUnit.SECONDS, true,
                new LinkedBlockingQueue<>(), new TaskFactory(TaskPoolRunnable.TaskType.NORMAL, "ASYNC_", 5),
                new ThreadPoolExecutor.CallerRunsPolicy());
        // One thread and an unbounded FIFO queue make tasks run one at a time, in the order they
        // were submitted.
        serial = new TaskPoolExecutor(TaskPoolRunnable.TaskType.NORMAL, 1, 1, 30, TimeUnit.SECONDS, true,
                new LinkedBlockingQueue<>(), new TaskFactory(TaskPoolRunnable.TaskType.NORMAL, "SERIAL_", 5),
                new ThreadPoolExecutor.CallerRunsPolicy());
        scheduled = new ScheduledPoolExecutor(TaskPoolRunnable.TaskType.SCHEDULED, 2,
                new TaskFactory(TaskPoolRunnable.TaskType.SCHEDULED, "ASYNC_SCHEDULED_", 5),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static synchronized AsyncTaskExecutor getInstance() {
        if (instance == null) {
            instance = new AsyncTaskExecutor();
        }
        return instance;
    }

    public void executeSerially(Runnable r) {
        executeSerially(r, null);
    }

    public void executeSerially(Runnable r, String tag) {
        submit(serial, r, tag);
    }

    public void execute(Runnable r) {
        execute(r, null);
    }

    public void execute(Runnable r, String tag) {
        submit(parallel, r, tag);
    }

    public ScheduledFuture<?> schedule(Runnable r, String tag, long delay, TimeUnit unit) {
        return scheduled.schedule(TaskPoolRunnable.obtainRunnable(r, TaskPoolRunnable.TaskType.SCHEDULED, 5, tag), delay, unit);
    }

    public ScheduledFuture<?> scheduleAtFixedRate(Runnable r, long initialDelay, long period, TimeUnit unit) {
        return scheduled.scheduleAtFixedRate(r, initialDelay, period, unit);
    }

    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable r, long initialDelay, long delay, TimeUnit unit) {
        return scheduled.scheduleWithFixedDelay(r, initialDelay, delay, unit);
    }

    /** Queues the transaction behind the serial tasks; the tag it answers takes it back. */
    public String addTransaction(Transaction transaction) {
        String tag = UUID.randomUUID().toString();
        // The task drops its tag before it runs, so once it has started, removeTransaction finds
        // no future to cancel.
        transactions.put(tag, serial.submit(() -> {
            transactions.remove(tag);
            transaction.run();
        }));
        return tag;
    }

    public void removeTransaction(String tag) {
        Future<?> future = transactions.remove(tag);
        if (future != null) {
            // With false, a transaction that is already running is not interrupted; one still
            // queued is skipped when its turn comes.
            future.cancel(false);
        }
    }

    public Executor getExecutor() {
        return parallel;
    }

    public void shutdown() {
        // parallel is marked not pausable before it shuts down, so held workers wake and queued
        // tasks can drain. scheduled gets a plain shutdown, so pending one-shot delays still fire
        // while periodic tasks stop.
        parallel.shutdownValidly();
        serial.shutdown();
        scheduled.shutdown();
    }

    private static void submit(ThreadPoolExecutor executor, Runnable r, String tag) {
        executor.execute(TaskPoolRunnable.obtainRunnable(r, TaskPoolRunnable.TaskType.NORMAL, 5, tag));
    }
}
