package com.quaretor.component.net.executor

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Runs tasks later on a background thread (retries wait here). */
object DelayedExecutor {
    /**
     * There is one daemon thread, so delayed tasks run one after another and a slow task holds
     * back the rest.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "ump-http-delay").apply { isDaemon = true }
    }

    fun postDelayed(task: Runnable, delayMillis: Long) {
        scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
    }
}
