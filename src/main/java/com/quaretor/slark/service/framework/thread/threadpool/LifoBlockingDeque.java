package com.quaretor.slark.service.framework.thread.threadpool;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A queue that hands out the newest task first.
 */
public class LifoBlockingDeque<E> extends LinkedBlockingDeque<E> {

    public LifoBlockingDeque() {
    }

    public LifoBlockingDeque(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(E e) {
        // ThreadPoolExecutor queues tasks with offer, so new tasks go to the front and are taken
        // first.
        return offerFirst(e);
    }
}
