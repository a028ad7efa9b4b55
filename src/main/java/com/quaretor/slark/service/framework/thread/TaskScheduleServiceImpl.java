/*
 * Provides a task scheduling service that sends plain serial, parallel, timed and transaction
 * submissions to one shared AsyncTaskExecutor and hands out lazily built thread pools per
 * ScheduleType. The constructor first fixes cpuCoreNum, falling back to 2, and then derives a
 * PoolCfg for each pool kind from it, so every sizing rule depends on that order. acquireExecutor
 * maps a type to its PoolCfg, builds the pool through genThreadPoolExecutor and caches it in
 * executorCache. The scheduled, biz-specific scheduled and ordered executors are each built once
 * behind a lock on this instance. onDestroy shuts down whatever has been built, and dump reports
 * the cached, scheduled and ordered pools as one string.
 */
package com.quaretor.slark.service.framework.thread;

import android.os.Bundle;

import com.quaretor.slark.service.core.util.H5Log;
import com.quaretor.slark.service.framework.thread.exe.AsyncTaskExecutor;
import com.quaretor.slark.service.framework.thread.exe.OrderedExecutor;
import com.quaretor.slark.service.framework.thread.pipeline.PausableThreadPoolExecutor;
import com.quaretor.slark.service.framework.thread.threadpool.BizSpecificScheduledExecutor;
import com.quaretor.slark.service.framework.thread.threadpool.BizSpecificThreadPoolExecutor;
import com.quaretor.slark.service.framework.thread.threadpool.DiscardOldestTaskPolicy;
import com.quaretor.slark.service.framework.thread.threadpool.LifoBlockingDeque;
import com.quaretor.slark.service.framework.thread.threadpool.ScheduledPoolExecutor;
import com.quaretor.slark.service.framework.thread.threadpool.TaskFactory;
import com.quaretor.slark.service.framework.thread.threadpool.TaskPoolExecutor;
import com.quaretor.slark.service.framework.thread.threadpool.TaskPoolRunnable;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduleServiceImpl extends TaskScheduleService {

    private static final String TAG = "TaskScheduleService";

    @Override
    public void serialExecute(Runnable mr) {
        // How serial order is kept is up to AsyncTaskExecutor; this class adds no queue or lock of
        // its own for serial or parallel submissions.
        asyncTaskExecutor.executeSerially(mr);
    }

    @Override
    public void parallelExecute(Runnable mr) {
        asyncTaskExecutor.execute(mr);
    }

    @Override
    public void serialExecute(Runnable mr, String tag) {
        asyncTaskExecutor.executeSerially(mr, tag);
    }

    @Override
    public void parallelExecute(Runnable mr, String tag) {
        asyncTaskExecutor.execute(mr, tag);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable mr, String tag, long delay, TimeUnit unit) {
        // Tag, delay and unit are passed straight through, and the returned future comes from
        // AsyncTaskExecutor.
        return asyncTaskExecutor.schedule(mr, tag, delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable mr, String tag, long initialDelay, long period, TimeUnit unit) {
        return asyncTaskExecutor.scheduleAtFixedRate(mr, initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable mr, String tag, long initialDelay, long delay, TimeUnit unit) {
        return asyncTaskExecutor.scheduleWithFixedDelay(mr, initialDelay, delay, unit);
    }

    @Override
    protected void onCreate(Bundle ctx) {
    }

    @Override
    protected void onDestroy(Bundle ctx) {
        // Shuts down the shared AsyncTaskExecutor obtained from getInstance in the constructor,
        // then each lazily built executor; fields that were never built are still null and
        // shutdownExecutor skips them.
        shutdownExecutor(asyncTaskExecutor);
        shutdownExecutor(scheduledExecutor);
        shutdownExecutor(bizSpecificScheduledExecutor);
        shutdownExecutor(orderedCoreExecutor);
        // Locked on executorCache, like acquireExecutor's creation path, so no executor is added
        // to the cache while it is being walked. A NORMAL entry may be the AsyncTaskExecutor's own
        // executor, in which case that pool gets a second shutdown request.
        synchronized (executorCache) {
            for (ThreadPoolExecutor executor : executorCache.values()) {
                shutdownExecutor(executor);
            }
        }
    }

    /**
     * Picks the shutdown call by runtime type. TaskPoolExecutor and ScheduledPoolExecutor are
     * tested before ThreadPoolExecutor because both are used where a ThreadPoolExecutor is
     * expected, so the broader check would catch them first and skip shutdownValidly. Anything
     * thrown is printed and swallowed so onDestroy goes on to the remaining executors; a null
     * argument does nothing.
     */
    private void shutdownExecutor(Object o) {
        if(null != o) {
            try {
                if (o instanceof TaskPoolExecutor) {
                    ((TaskPoolExecutor) o).shutdownValidly();
                } else if (o instanceof ScheduledPoolExecutor) {
                    ((ScheduledPoolExecutor) o).shutdownValidly();
                } else if (o instanceof ThreadPoolExecutor) {
                    ((ThreadPoolExecutor) o).shutdown();
                } else if (o instanceof AsyncTaskExecutor) {
                    ((AsyncTaskExecutor)o).shutdown();
                }else{
                    // Reached for an object of none of the four handled types; only its class name
                    // is logged and nothing is shut down.
                    H5Log.e(TAG, "shutdownExecutorCommonly, no such type: " + o.getClass().getName());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String addTransaction(Transaction tran) {
        // Both transaction calls go straight to the shared AsyncTaskExecutor; this class keeps no
        // transaction state of its own.
        return asyncTaskExecutor.addTransaction(tran);
    }

    @Override
    public void removeTransaction(String tag) {
        asyncTaskExecutor.removeTransaction(tag);
    }

    @Override
    public void onPipelineFinished(String tag) {

    }

    /**
     * CPU core count read by every pool sizing rule and by the scheduled executors; set once in
     * the constructor before any config is built.
     */
    private int cpuCoreNum;
    public TaskScheduleServiceImpl() {
        try{
            // If DeviceHWInfo throws, the error is logged and cpuCoreNum keeps its default 0,
            // which the check below replaces.
            this.cpuCoreNum = DeviceHWInfo.getNumberOfCPUCores();
        }catch (Throwable e){
            H5Log.e(TAG, "in constructor", e);
        }

        // Any count below 1, including the 0 left by a failed read, becomes 2, so rules such as
        // coreSize = cpuCoreNum start from at least 2. Example: a read of 0 is logged and sizing
        // continues as for a dual-core device.
        if(this.cpuCoreNum < 1) {
            H5Log.e(TAG, "revise to dual core, cpuCoresNumber: " + this.cpuCoreNum);
            this.cpuCoreNum = 2;
        }

        // Same shared instance that the serial, parallel, schedule and transaction calls and
        // onDestroy use; its getExecutor may also supply the NORMAL pool.
        this.asyncTaskExecutor = AsyncTaskExecutor.getInstance();

        // Installs a global handler that returns each runnable unchanged, both on submit and
        // before run; acquireOrderedExecutor sets its own wrapping handler on the instance it
        // builds.
        OrderedExecutor.setGlobalRunnableHandler(new OrderedExecutor.RunnableHandler() {
            @Override
            public Runnable handleOnSubmit(Runnable r) {
                return r;
            }

            @Override
            public Runnable handleBeforeRun(Runnable r,long submitUptime) {
                return r;
            }
        });
        // Must run after cpuCoreNum is settled, since each adj* method reads it.
        initPoolCfg();
    }

    /**
     * Mutable holder of ThreadPoolExecutor arguments for one pool kind. The constructor fixes
     * type, priority, thread factory and rejection handler; an adj* method then fills sizes,
     * keep-alive and a new work queue. The pushed_* fields start at -1, and each adj* method uses
     * its built-in default for any negative one.
     */
    public static class PoolCfg{

        /**
         * pool type
         */
        public TaskPoolRunnable.TaskType taskType;
        /**
         * Thread priority handed to TaskFactory and, for the ordered pool, to every wrapped
         * TaskPoolRunnable.
         */
        public int priority;
        /**
         * Priority levels used by initPoolCfg: 1 for most pools, 5 for URGENT and BIZ_SPECIFIC, 8
         * for URGENT_HOME_PAGE and 10 for URGENT_DISPLAY.
         */
        public static int PRIORITY_1 = 1;
        public static int PRIORITY_5 = 5;
        public static int PRIORITY_8 = 8;
        public static int PRIORITY_10 = 10;

        /**
         * the size of coreRuntime Pool
         */
        public int coreSize;
        /**
         * the size of maximum pool
         */
        public int maxSize;
        /**
         * time unit
         */
        public TimeUnit timeunit = TimeUnit.SECONDS;
        /**
         * time to keep a non-coreRuntime thread alive
         */
        public int keepAlive;
        /**
         * whether coreRuntime threads should be released when idle.
         */
        public boolean allowCoreTimeout = true;
        /**
         * queue for holding tasks<br>
         * For URGENT_DISPLAY, the type is {@link java.util.concurrent.ArrayBlockingQueue}
         */
        public BlockingQueue<Runnable> workQueue;
        /**
         * customized thread factory
         */
        public ThreadFactory factory;
        /**
         * handler for rejection
         */
        public RejectedExecutionHandler rejectHandler;

        /*
         * push config start
         */

        public int pushed_coreSize = -1;
        /**
         * Most adj* methods raise a pushed max size to at least coreSize; adjmsHttpPoolCfg clamps
         * it down to cpuCoreNum instead.
         */
        public int pushed_maxSize = -1;
        /**
         * work queue size
         */
        public int pushed_workQueue = -1;
        /**
         * A pushed keep-alive replaces the default as is and is read in timeunit, which stays
         * SECONDS for every config built here.
         */
        public int pushed_keepAlive = -1;

        /*
         * push config end
         */

        public PoolCfg(TaskPoolRunnable.TaskType taskType, int priority, String threadPrefix) {
            super();
            this.taskType = taskType;
            this.priority = priority;
            // Each config gets its own factory, so thread names carry the pool's prefix and dump
            // can read that factory's thread count.
            this.factory = new TaskFactory(taskType, threadPrefix, priority);
            // DiscardOldestTaskPolicy is built per task type; the two scheduled executors use the
            // JDK DiscardOldestPolicy instead.
            this.rejectHandler = new DiscardOldestTaskPolicy(taskType);
        }

        @Override
        public String toString() {
            // workQueueSize reports the queue's current element count from size(), not its
            // capacity, and 0 when no queue has been set yet.
            StringBuilder sb = new StringBuilder()
                    .append("PoolCfg{")
                    .append("taskType:").append(taskType)
                    .append(",priority:").append(priority)
                    .append(",coreSize:").append(coreSize)
                    .append(",maxSize:").append(maxSize)
                    .append(",keepAlive:").append(keepAlive)
                    .append(",timeunit:").append(timeunit)
                    .append(",allowCoreTimeout:").append(allowCoreTimeout)
                    .append(",workQueueSize:").append(workQueue == null ? 0 : workQueue.size())
                    .append(",factory:").append(factory == null ? "null" : factory.getClass().getName())
                    .append(",rejectHandler:").append(rejectHandler == null ? "null" : rejectHandler.getClass().getName())
                    .append(",pushed_coreSize:").append(pushed_coreSize)
                    .append(",pushed_maxSize:").append(pushed_maxSize)
                    .append(",pushed_workQueue:").append(pushed_workQueue)
                    .append(",pushed_keepAlive:").append(pushed_keepAlive);
            return sb.toString();
        }
    }

    /**
     * Ten pool configs, all filled by initPoolCfg in the constructor and read later by
     * acquireExecutor and acquireOrderedExecutor.
     */
    private PoolCfg ioPoolCfg;
    private PoolCfg urgentPoolCfg;
    private PoolCfg normalPoolCfg;
    private PoolCfg orderedPoolCfg;
    private PoolCfg rpcPoolCfg;
    private PoolCfg mmsHttpPoolCfg;
    private PoolCfg mmsDjangoPoolCfg;
    private PoolCfg urgentDisplayPoolCfg;
    private PoolCfg urgentHomePagePoolCfg;
    private PoolCfg bizSpecificPoolCfg;
    /*
     * pool config start
     */
    private void initPoolCfg() {
        // Creating each config fixes its thread prefix and priority; sizes, keep-alive and queue
        // come from the adj* calls below.
        ioPoolCfg = new PoolCfg(TaskPoolRunnable.TaskType.IO, PoolCfg.PRIORITY_1, IO_PREFIX);
        urgentPoolCfg = new PoolCfg(TaskPoolRunnable.TaskType.URGENT, PoolCfg.PRIORITY_5, URGENT_PREFIX);
        normalPoolCfg = new PoolCfg(TaskPoolRunnable.TaskType.NORMAL, PoolCfg.PRIORITY_1, NORMAL_PREFIX);
        rpcPoolCfg = new PoolCfg(TaskPoolRunnable.TaskType.RPC, PoolCfg.PRIORITY_1, RPC_PREFIX);
        mmsHttpPoolCfg = new PoolCfg(TaskPoolRunnable.TaskType.MMS_HTTP, PoolCfg.PRIORITY_1, MMS_HTTP_PREFIX);
        mmsDjangoPoolCfg = new PoolCfg(TaskPoolRunnable.TaskType.MMS_DJANGO, PoolCfg.PRIORITY_1, MMS_DJANGO_PREFIX);
        orderedPoolCfg = new PoolCfg(TaskPoolRunnable.TaskType.ORDERED, PoolCfg.PRIORITY_1, ORDERED_PREFIX);
        urgentDisplayPoolCfg = new PoolCfg(TaskPoolRunnable.TaskType.URGENT_DISPLAY, PoolCfg.PRIORITY_10, URGENT_DISP_PREFIX);
        urgentHomePagePoolCfg = new PoolCfg(TaskPoolRunnable.TaskType.URGENT_HOME_PAGE, PoolCfg.PRIORITY_8, URGENT_HOME_PREFIX);
        bizSpecificPoolCfg = new PoolCfg(TaskPoolRunnable.TaskType.BIZ_SPECIFIC, PoolCfg.PRIORITY_5, URGENT_BIZ_SPECIFIC_THREAD_PREFIX);

        adjIOcfg(ioPoolCfg);
        adjUrgentPoolCfg(urgentPoolCfg);
        adjNormalPoolCfg(normalPoolCfg);
        adjRpcPoolCfg(rpcPoolCfg);
        // MMS_HTTP and MMS_DJANGO share one sizing rule, as do URGENT_DISPLAY and
        // URGENT_HOME_PAGE; each config still gets its own queue object because every adj* call
        // allocates a new one.
        adjmsHttpPoolCfg(mmsHttpPoolCfg);
        adjmsHttpPoolCfg(mmsDjangoPoolCfg);
        adjOrderedPoolCfg(orderedPoolCfg);
        adjUrgentDisplayPoolCfg(urgentDisplayPoolCfg);
        adjUrgentDisplayPoolCfg(urgentHomePagePoolCfg);
        adjBizSpecificPoolCfg(bizSpecificPoolCfg);
    }

    /**
     * Thread-name prefixes given to TaskFactory, one per pool config; the scheduled executors use
     * literal prefixes in place.
     */
    public static final String URGENT_PREFIX = "URGENT_";
    public static final String NORMAL_PREFIX = "NORMAL_";
    public static final String IO_PREFIX = "IO_THREAD_";
    public static final String RPC_PREFIX = "RPC_INVOKE_";
    public static final String MMS_HTTP_PREFIX = "MMS_HTTP_";
    public static final String MMS_DJANGO_PREFIX = "MMS_DJANGO_";
    public static final String URGENT_DISP_PREFIX = "URGENT_DISP_";
    public static final String URGENT_HOME_PREFIX = "URGENT_HOME_";
    public static final String ORDERED_PREFIX = "ORDERED_";
    public static final String URGENT_BIZ_SPECIFIC_THREAD_PREFIX = "URGENT_BIZ_SPECIFIC_THREAD_";

    /**
     * IO pool sizing. Default core is cpuCoreNum; max is cpuCoreNum + 1 on up to two cores and
     * cpuCoreNum * 2 above, never below core. Example with 4 cores: core 4, max 8, keep-alive 45
     * seconds, unbounded LinkedBlockingQueue; with 2 cores: core 2, max 3.
     */
    private PoolCfg adjIOcfg(PoolCfg cfg){
        if(cfg.pushed_coreSize < 0){
            if(cpuCoreNum <=2) {
                cfg.coreSize = cpuCoreNum;
            }else {
                cfg.coreSize = cpuCoreNum;
            }
        }else{
            // A pushed core size can raise but never lower the core count below cpuCoreNum; with 6
            // cores a pushed 3 gives 6 and a pushed 10 gives 10.
            cfg.coreSize = Math.max(cpuCoreNum, cfg.pushed_coreSize);
        }

        if(cfg.pushed_maxSize >= 0){
            cfg.maxSize = Math.max(cfg.coreSize, cfg.pushed_maxSize);
        }else{
            if(cpuCoreNum <= 2) {
                cfg.maxSize = Math.max(cfg.coreSize, cpuCoreNum + 1);
            }else {
                cfg.maxSize = Math.max(cfg.coreSize, cpuCoreNum * 2);
            }
        }
        
        if(cfg.pushed_keepAlive < 0){
            cfg.keepAlive = 45;
        }else{
            cfg.keepAlive = cfg.pushed_keepAlive;
        }
        
        if(cfg.pushed_workQueue < 0){
            cfg.workQueue = new LinkedBlockingQueue<Runnable>();
        }else{
            // A pushed queue size becomes the LinkedBlockingQueue capacity; a pushed 0 makes that
            // constructor throw IllegalArgumentException.
            cfg.workQueue = new LinkedBlockingQueue<Runnable>(cfg.pushed_workQueue);
        }
        
        return cfg;
    }

    /**
     * Same sizing as the IO pool except that keep-alive defaults to 10 seconds. Example with 8
     * cores: core 8, max 16, unbounded queue.
     */
    private PoolCfg adjBizSpecificPoolCfg(PoolCfg cfg) {
        if (cfg.pushed_coreSize < 0) {
            if (cpuCoreNum <= 2) {
                cfg.coreSize = cpuCoreNum;
            } else {
                cfg.coreSize = cpuCoreNum;
            }
        } else {
            cfg.coreSize = Math.max(cpuCoreNum, cfg.pushed_coreSize);
        }

        if (cfg.pushed_maxSize >= 0) {
            cfg.maxSize = Math.max(cfg.coreSize, cfg.pushed_maxSize);
        } else {
            if (cpuCoreNum <= 2) {
                cfg.maxSize = Math.max(cfg.coreSize, cpuCoreNum + 1);
            } else {
                cfg.maxSize = Math.max(cfg.coreSize, cpuCoreNum * 2);
            }
        }

        if (cfg.pushed_keepAlive < 0) {
            cfg.keepAlive = 10;
        } else {
            cfg.keepAlive = cfg.pushed_keepAlive;
        }

        if (cfg.pushed_workQueue < 0) {
            cfg.workQueue = new LinkedBlockingQueue<Runnable>();
        } else {
            cfg.workQueue = new LinkedBlockingQueue<Runnable>(cfg.pushed_workQueue);
        }

        return cfg;
    }
    
    /**
     * Used for both URGENT_DISPLAY and URGENT_HOME_PAGE. Default core is cpuCoreNum on up to two
     * cores, otherwise twice that, capped at 16; max defaults to 32 and keep-alive to 3 seconds.
     * Example: 4 cores gives core 8, while 12 cores gives 24, cut to 16.
     */
    private PoolCfg adjUrgentDisplayPoolCfg(PoolCfg cfg){
        if(cfg.pushed_coreSize < 0){
            if(cpuCoreNum <= 2) {
                cfg.coreSize = cpuCoreNum;
            }else {
                cfg.coreSize = cpuCoreNum * 2;
            }


            // The cap of 16 applies only to the computed default; a pushed core size is not
            // capped.
            if(cfg.coreSize > 16){
                cfg.coreSize = 16;
            }
        }else{
            cfg.coreSize = Math.max(cpuCoreNum, cfg.pushed_coreSize);
        }

        if(cfg.pushed_maxSize < 0){
            cfg.maxSize = 32;
        }else{
            cfg.maxSize = Math.max(cfg.coreSize, cfg.pushed_maxSize);
        }

        if(cfg.pushed_keepAlive < 0){
            cfg.keepAlive = 3;
        }else{
            cfg.keepAlive = cfg.pushed_keepAlive;
        }
        
        if(cfg.pushed_workQueue < 0){
            // The default queue has a capacity of one, so at most one task waits in it; a pushed
            // size makes a fair ArrayBlockingQueue, and a pushed 0 throws
            // IllegalArgumentException.
            cfg.workQueue = new ArrayBlockingQueue<Runnable>(1);
        }else{
            cfg.workQueue = new ArrayBlockingQueue<Runnable>(cfg.pushed_workQueue, true);
        }
        
        return cfg;
    }

    /**
     * Default is a fixed 32 core and 32 max threads whatever cpuCoreNum is, a 3-second keep-alive
     * and an unbounded queue. A pushed queue size switches the queue type to a fair
     * ArrayBlockingQueue of that capacity.
     */
    private PoolCfg adjUrgentPoolCfg(PoolCfg cfg){
        if(cfg.pushed_coreSize < 0){
            cfg.coreSize = 32;
        }else{
            cfg.coreSize = Math.max(cpuCoreNum, cfg.pushed_coreSize);
        }

        if(cfg.pushed_maxSize < 0){
            cfg.maxSize = 32;
        }else{
            cfg.maxSize = Math.max(cfg.coreSize, cfg.pushed_maxSize);
        }

        if(cfg.pushed_keepAlive < 0){
            cfg.keepAlive = 3;
        }else{
            cfg.keepAlive = cfg.pushed_keepAlive;
        }

        if(cfg.pushed_workQueue < 0){
            cfg.workQueue = new LinkedBlockingQueue<Runnable>();
        }else{
            cfg.workQueue = new ArrayBlockingQueue<Runnable>(cfg.pushed_workQueue, true);
        }

        return cfg;
    }

    /**
     * Default core is cpuCoreNum capped at 4, max is Integer.MAX_VALUE, keep-alive 5 seconds and
     * an unbounded queue. Example: 2 cores gives core 2, 8 cores gives core 4. These values reach
     * a pool only when genThreadPoolExecutor builds its own NORMAL executor instead of reusing the
     * AsyncTaskExecutor one.
     */
    private PoolCfg adjNormalPoolCfg(PoolCfg cfg) {
        if (cfg.pushed_coreSize < 0) {
            cfg.coreSize = Math.min(4, cpuCoreNum);
        } else {
            cfg.coreSize = Math.max(cpuCoreNum, cfg.pushed_coreSize);
        }

        if (cfg.pushed_maxSize < 0) {
            cfg.maxSize = Integer.MAX_VALUE;
        } else {
            cfg.maxSize = Math.max(cfg.coreSize, cfg.pushed_maxSize);
        }

        if (cfg.pushed_keepAlive < 0) {
            cfg.keepAlive = 5;
        } else {
            cfg.keepAlive = cfg.pushed_keepAlive;
        }

        if (cfg.pushed_workQueue < 0) {
            cfg.workQueue = new LinkedBlockingQueue<Runnable>();
        } else {
            cfg.workQueue = new LinkedBlockingQueue<Runnable>(cfg.pushed_workQueue);
        }

        return cfg;
    }

    /**
     * Default core is cpuCoreNum capped at 8, max 32, keep-alive 10 seconds and a one-slot
     * ArrayBlockingQueue. Example: 12 cores gives core 8, 4 cores gives core 4.
     */
    private PoolCfg adjRpcPoolCfg(PoolCfg cfg){
        if(cfg.pushed_coreSize < 0){
            cfg.coreSize = cpuCoreNum;
            if(cfg.coreSize > 8){
                cfg.coreSize = 8;
            }
        }else{
            cfg.coreSize = Math.max(cpuCoreNum, cfg.pushed_coreSize);
        }

        if(cfg.pushed_maxSize < 0){
            cfg.maxSize = 32;
        }else{
            cfg.maxSize = Math.max(cfg.coreSize, cfg.pushed_maxSize);
        }

        if(cfg.pushed_keepAlive < 0){
            cfg.keepAlive = 10;
        }else{
            cfg.keepAlive = cfg.pushed_keepAlive;
        }

        if(cfg.pushed_workQueue < 0){
            cfg.workQueue = new ArrayBlockingQueue<Runnable>(1);
        }else{
            cfg.workQueue = new ArrayBlockingQueue<Runnable>(cfg.pushed_workQueue, true);
        }

        return cfg;
    }

    /**
     * Shared by MMS_HTTP and MMS_DJANGO. Core and max both default to cpuCoreNum on up to two
     * cores and to a flat 3 above, and pushed values are clamped down to cpuCoreNum with min
     * rather than raised. Example with 8 cores: core 3, max 3; a pushed core of 12 becomes 8.
     */
    private PoolCfg adjmsHttpPoolCfg(PoolCfg cfg){
        if(cfg.pushed_coreSize < 0){
            if(cpuCoreNum <= 2) {
                cfg.coreSize = cpuCoreNum;
            }else {
                cfg.coreSize = 3;
            }
        }else{
            cfg.coreSize = Math.min(cpuCoreNum, cfg.pushed_coreSize);
        }

        if(cfg.pushed_maxSize < 0){
            if(cpuCoreNum <= 2) {
                cfg.maxSize = cpuCoreNum;
            }else {
                cfg.maxSize = 3;

            }
        }else{
            cfg.maxSize = Math.min(cpuCoreNum, cfg.pushed_maxSize);
        }

        if(cfg.pushed_keepAlive < 0){
            cfg.keepAlive = 20;
        }else{
            cfg.keepAlive = cfg.pushed_keepAlive;
        }

        if(cfg.pushed_workQueue < 0){
            // These pools queue into a LifoBlockingDeque, unbounded by default or sized by the
            // pushed value; keep-alive defaults to 20 seconds.
            cfg.workQueue = new LifoBlockingDeque<Runnable>();
        }else{
            cfg.workQueue = new LifoBlockingDeque<Runnable>(cfg.pushed_workQueue);
        }

        return cfg;
    }

    /**
     * Default core is 4 on up to two cores, else the larger of cpuCoreNum and 4; default max is 4
     * on up to two cores, else cpuCoreNum * 2. Example: 2 cores gives 4 and 4, 6 cores gives 6 and
     * 12. The default queue holds 60 tasks and keep-alive defaults to 10 seconds.
     */
    private PoolCfg adjOrderedPoolCfg(PoolCfg cfg){
        if(cfg.pushed_coreSize < 0){
            if(cpuCoreNum <= 2) {
                cfg.coreSize = 4;
            }else {
                cfg.coreSize = Math.max(cpuCoreNum, 4);
            }
        }else{
            cfg.coreSize = Math.max(cpuCoreNum, cfg.pushed_coreSize);
        }

        if(cfg.pushed_maxSize < 0){
            if(cpuCoreNum <= 2) {
                cfg.maxSize = 4;
            }else {
                cfg.maxSize = cpuCoreNum * 2;
            }
        }else{
            cfg.maxSize = Math.max(cpuCoreNum, cfg.pushed_maxSize);
        }

        if(cfg.pushed_keepAlive < 0){
            cfg.keepAlive = 10;
        }else{
            cfg.keepAlive = cfg.pushed_keepAlive;
        }

        if(cfg.pushed_workQueue < 0){
            cfg.workQueue = new ArrayBlockingQueue<Runnable>(60);
        }else{
            cfg.workQueue = new ArrayBlockingQueue<Runnable>(cfg.pushed_workQueue);
        }

        return cfg;
    }

    /*
     * pool config end
     */

    /*
     * executor begin
     */

    private static final long timeoutMillis = TimeUnit.SECONDS.toMillis(10);

    /**
     * Holds one executor per ScheduleType built through acquireExecutor; the map also serves as
     * the lock for creation, shutdown and dump.
     */
    private final ConcurrentHashMap<ScheduleType, ThreadPoolExecutor> executorCache = new ConcurrentHashMap<>();
    /**
     * the schedule executor
     */
    private ScheduledThreadPoolExecutor scheduledExecutor;
    /**
     * biz specific scheduled executor
     */
    private ScheduledThreadPoolExecutor bizSpecificScheduledExecutor;
    /**
     * order executor
     */
    private OrderedExecutor<String> orderedExecutor;

    /**
     * The plain pool under orderedExecutor, kept in its own field so onDestroy can shut it down
     * and dump and getOrderedExecutorCore can reach it.
     */
    private ThreadPoolExecutor orderedCoreExecutor;

    @Override
    public ThreadPoolExecutor acquireExecutor(ScheduleType type) {
        // URGENT_DISPLAY callers only get a warning; the executor is still returned.
        if(type == ScheduleType.URGENT_DISPLAY){
            H5Log.w(TAG, "acquire URGENT_DISPLAY executor, pls ensure your usage!!");
        }
        // Lock-free first read of the concurrent map; the lookup is repeated under the lock
        // before any executor is created, so each type gets at most one cached executor.
        ThreadPoolExecutor ret = executorCache.get(type);
        if (null != ret) {
            return ret;
        }

        synchronized (executorCache) {
            ret = executorCache.get(type);
            if (null != ret) {
                return ret;
            }

            // Reached once per type, only when no executor is cached yet.
            H5Log.e(TAG, "acquireExecutor: " + type);
            // ORDERED and any other type without a case leave ret null and end in the
            // IllegalStateException below; ordered work goes through acquireOrderedExecutor
            // instead. SYNC is refused with IllegalArgumentException.
            switch (type) {
                case IO:
                    ret = genThreadPoolExecutor(ScheduleType.IO, ioPoolCfg);
                    break;
                case URGENT_DISPLAY:
                    ret = genThreadPoolExecutor(ScheduleType.URGENT_DISPLAY, urgentDisplayPoolCfg);
                    break;
                case URGENT_HOME_PAGE:
                    ret = genThreadPoolExecutor(ScheduleType.URGENT_HOME_PAGE, urgentHomePagePoolCfg);
                    break;
                case URGENT:
                    ret = genThreadPoolExecutor(ScheduleType.URGENT, urgentPoolCfg);
                    break;
                case NORMAL:
                    ret = genThreadPoolExecutor(ScheduleType.NORMAL, normalPoolCfg);
                    break;
                case RPC:
                    ret = genThreadPoolExecutor(ScheduleType.RPC, rpcPoolCfg);
                    break;
                case MMS_HTTP:
                    ret = genThreadPoolExecutor(ScheduleType.MMS_HTTP, mmsHttpPoolCfg);
                    break;
                case MMS_DJANGO:
                    ret = genThreadPoolExecutor(ScheduleType.MMS_DJANGO, mmsDjangoPoolCfg);
                    break;
                case BIZ_SPECIFIC:
                    ret = genThreadPoolExecutor(ScheduleType.BIZ_SPECIFIC, bizSpecificPoolCfg);
                    break;
                case SYNC:
                    throw new IllegalArgumentException("The ThreadPool of type SYNC is not supported yet, please considering another type!");
                default:
                    break;
            }

            if (null == ret) {
                throw new IllegalStateException("create executor of type: " + type
                        + " failed!");
            }

            // Stored only after a successful build, so a type that failed is tried again on the
            // next call.
            executorCache.put(type, ret);
            return ret;
        }
    }

    /**
     * generate executor according to the schedule type and pool cfg
     */
    private ThreadPoolExecutor genThreadPoolExecutor(ScheduleType type, PoolCfg cfg) {
        // Refuses a null config before anything is built or logged.
        if (null == cfg) {
            throw new IllegalArgumentException("cfg is null");
        }

        H5Log.e(TAG, "createExecutor: " + cfg);

        ThreadPoolExecutor ret;
        // NORMAL reuses the executor AsyncTaskExecutor already runs when it is a
        // PausableThreadPoolExecutor, and normalPoolCfg's sizes are then unused; any other
        // executor, or any throw from the lookup or cast, leads to a fresh TaskPoolExecutor built
        // from the config.
        if (type == ScheduleType.NORMAL) {
            try {
                ret = (ThreadPoolExecutor) asyncTaskExecutor.getExecutor();
                if (!(ret instanceof PausableThreadPoolExecutor)) {
                    ret = new TaskPoolExecutor(cfg.taskType, cfg.coreSize, cfg.maxSize, cfg.keepAlive, cfg.timeunit, cfg.allowCoreTimeout, cfg.workQueue, cfg.factory, cfg.rejectHandler);

                    H5Log.e(TAG, "create normal executor, create a new executor");
                } else {
                    H5Log.e(TAG, "create normal executor, use AsyncTaskExecutor executor");
                }
            } catch (Throwable e) {
                ret = new TaskPoolExecutor(cfg.taskType, cfg.coreSize, cfg.maxSize, cfg.keepAlive, cfg.timeunit, cfg.allowCoreTimeout, cfg.workQueue, cfg.factory, cfg.rejectHandler);

                H5Log.e(TAG, "create normal executor, create a new executor");
            }
        } else if (type == ScheduleType.BIZ_SPECIFIC) {
            // BizSpecificThreadPoolExecutor takes no task type or allowCoreTimeout flag; the
            // config's queue, factory and rejection handler are still passed.
            ret = new BizSpecificThreadPoolExecutor(cfg.coreSize, cfg.maxSize, cfg.keepAlive, cfg.timeunit, cfg.workQueue, cfg.factory, cfg.rejectHandler);
        } else {
            ret = new TaskPoolExecutor(cfg.taskType, cfg.coreSize, cfg.maxSize, cfg.keepAlive, cfg.timeunit, cfg.allowCoreTimeout, cfg.workQueue, cfg.factory, cfg.rejectHandler);
            // Only URGENT_DISPLAY is marked not pausable; URGENT_HOME_PAGE shares its sizing rule
            // but is not marked.
            if (type == ScheduleType.URGENT_DISPLAY) {
                // no pause for DISP executor
                final TaskPoolExecutor dispExecutor = (TaskPoolExecutor) ret;
                dispExecutor.setNotPausable(true);
            }
        }

        return ret;
    }

    @Override
    public ScheduledThreadPoolExecutor acquireScheduledExecutor() {
        // Built on first call under a lock on this instance; later calls return the same executor.
        if (scheduledExecutor == null) {
            synchronized (this) {
                if (null == scheduledExecutor) {
                    // ScheduledThreadPoolExecutor for schedule
                    TaskFactory scheduledFactory = new TaskFactory(TaskPoolRunnable.TaskType.SCHEDULED, "SCHEDULED_", 1);
                    RejectedExecutionHandler scheduledRejectHandler = new ThreadPoolExecutor.DiscardOldestPolicy();

                    // Core size is cpuCoreNum capped at 8: 4 cores gives 4, 16 cores gives 8. The
                    // JDK DiscardOldestPolicy drops the oldest queued task when a submission is
                    // rejected.
                    int coreSize = 8;
                    if(cpuCoreNum <= 8 ){
                        coreSize = cpuCoreNum;
                    }
                    scheduledExecutor = new ScheduledPoolExecutor(TaskPoolRunnable.TaskType.SCHEDULED, coreSize, scheduledFactory, scheduledRejectHandler);
                }
            }
        }

        return scheduledExecutor;
    }

    @Override
    public OrderedExecutor<String> acquireOrderedExecutor() {
        if (orderedExecutor == null) {
            synchronized (this) {
                if (null == orderedExecutor) {
                    // Builds the ordered core pool directly through genThreadPoolExecutor, outside
                    // executorCache, and keeps it in the field for onDestroy and dump.
                    ThreadPoolExecutor orderedCoreExecutor = genThreadPoolExecutor(ScheduleType.ORDERED, orderedPoolCfg);
                    this.orderedCoreExecutor = orderedCoreExecutor;
                    // acquireBizSpecificExecutor takes the executorCache lock while this
                    // instance's lock is held, so here the locks nest in that order.
                    orderedExecutor = new OrderedExecutor<>(orderedCoreExecutor, acquireBizSpecificExecutor());

                    orderedExecutor.setRunnableHandler(new OrderedExecutor.RunnableHandler() {
                        // Each submitted runnable is wrapped in a TaskPoolRunnable carrying the
                        // ORDERED task type and priority 1 from orderedPoolCfg.
                        @Override
                        public Runnable handleOnSubmit(Runnable r) {
                            //wrap Runnable
                            return TaskPoolRunnable.obtainRunnable(r, orderedPoolCfg.taskType, orderedPoolCfg.priority, null);
                        }

                        // Before a wrapped task runs, its submit time is updated to the uptime
                        // OrderedExecutor passes in; runnables that are not TaskPoolRunnable go
                        // through unchanged.
                        @Override
                        public Runnable handleBeforeRun(Runnable r,long submitUptime) {
                            //update task submit uptime
                            if (r instanceof TaskPoolRunnable) {
                                ((TaskPoolRunnable) r).updateSubmitUptime(submitUptime);
                            }
                            return r;
                        }
                    });
                }
            }
        }

        return orderedExecutor;
    }

    @Override
    public ThreadPoolExecutor getOrderedExecutorCore() {
        // Called for its side effect: it builds the ordered pool on first use, so the field is set
        // by the time it is read.
        acquireOrderedExecutor();
        return orderedCoreExecutor;
    }

    @Override
    public ThreadPoolExecutor acquireBizSpecificExecutor() {
        // Same cached BIZ_SPECIFIC pool that backs the ordered executor.
        return acquireExecutor(ScheduleType.BIZ_SPECIFIC);
    }

    @Override
    public ScheduledThreadPoolExecutor acquireBizSpecificScheduledExecutor() {
        // Same lazy pattern and core sizing as acquireScheduledExecutor, with priority 5 threads
        // and the biz-specific scheduled prefix. This executor is shut down in onDestroy but not
        // listed by dump.
        if (null == bizSpecificScheduledExecutor) {
            synchronized (this) {
                if (null == bizSpecificScheduledExecutor) {
                    // ScheduledThreadPoolExecutor for schedule
                    TaskFactory scheduledFactory = new TaskFactory(TaskPoolRunnable.TaskType.BIZ_SPECIFIC_SCHEDULED, "URGENT_BIZ_SPECIFIC_SCHEDULED_THREAD_",
                            5);
                    RejectedExecutionHandler scheduledRejectHandler = new ThreadPoolExecutor.DiscardOldestPolicy();

                    int coreSize = 8;
                    if (cpuCoreNum <= 8) {
                        coreSize = cpuCoreNum;
                    }

                    bizSpecificScheduledExecutor = new BizSpecificScheduledExecutor(coreSize, scheduledFactory, scheduledRejectHandler);
                }
            }
        }

        return bizSpecificScheduledExecutor;
    }

    @Override
    public boolean addIdleTask(Runnable mr) {
        // Both addIdleTask overloads throw RuntimeException on every call and queue nothing.
        throw new RuntimeException("replace addIdleTask");
    }

    @Override
    public boolean addIdleTask(Runnable mr, String tag, int delay) {
        throw new RuntimeException("replace addIdleTask");
    }

    @Override
    public void yield(TaskScheduleService.ScheduleType scheduleType) {

    }

    @Override
    public void resume(TaskScheduleService.ScheduleType scheduleType) {

    }

    @Override
    public void pause(TaskScheduleService.ScheduleType scheduleType) {

    }

    @Override
    public void restore(TaskScheduleService.ScheduleType scheduleType) {

    }

    @Override
    public void pauseAll() {

    }

    @Override
    public void resumeAll() {

    }

    @Override
    public String dump() {
        // Builds one entry per executor, each ending in '#', then drops the final '#'. Example
        // with IO and the scheduled pool built: the IO entry, '#', then the SCHEDULE entry.
        // Returns an empty string when nothing has been built.
        StringBuilder sb = new StringBuilder();
        synchronized (executorCache) {
            // Walked under the executorCache lock, so no new type appears mid-walk; get finds each
            // key because nothing here removes cache entries.
            for (ScheduleType type : executorCache.keySet()) {
                appendExecutorInfo(sb, type.toString(), executorCache.get(type));
            }
        }

        // Read once into a local so the null check and the report use the same reference.
        ScheduledThreadPoolExecutor scheduledExecutor = this.scheduledExecutor;
        if(null != scheduledExecutor){
            appendExecutorInfo(sb, "SCHEDULE", scheduledExecutor);
        }

        // The ORDERED entry reports orderedCoreExecutor, the plain pool under orderedExecutor.
        if(null != orderedExecutor){
            appendExecutorInfo(sb, "ORDERED", orderedCoreExecutor);
        }

        String ret = sb.toString();
        if(ret.endsWith("#")){
            ret = ret.substring(0, ret.length() - 1);
        }
        
        return ret;
    }

    /**
     * Entry format: type, the text between the first '[' and ']' of the executor's toString, then
     * the TaskFactory's thread count and '#'. With the JDK toString that bracket holds state, pool
     * size, active threads, queued and completed tasks, e.g. 'IO, Running, pool size = 2, active
     * threads = 1, queued tasks = 0, completed tasks = 7, thread count = 2#'. The cast needs a
     * TaskFactory as thread factory.
     */
    private void appendExecutorInfo(StringBuilder sb, String type, ThreadPoolExecutor executor) {
        int count = ((TaskFactory) executor.getThreadFactory()).getThreadCount();
        final String exeStr = executor.toString();
        final String fmt = exeStr.substring(exeStr.indexOf("[") + 1, exeStr.indexOf("]"));
        sb.append(type).append(", ").append(fmt).append(", thread count = ").append(count).append("#");
    }

}
