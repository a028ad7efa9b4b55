package com.quaretor.slark.service.framework.thread;

/**
 * Work that runs in order, tagged so that it can be taken back before it starts.
 */
public class Transaction implements Runnable {

    private final Runnable runnable;

    public Transaction(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Runs the wrapped work on the caller's thread, and any exception from it passes through.
     */
    @Override
    public void run() {
        runnable.run();
    }
}
