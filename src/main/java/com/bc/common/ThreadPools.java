/*
 * Shares one pool of four threads; tasks beyond four wait in its queue.
 */
package com.bc.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {

    private static final ExecutorService FIXED_POOL = Executors.newFixedThreadPool(4);

    public static ExecutorService getFixedPool() {
        return FIXED_POOL;
    }
}
