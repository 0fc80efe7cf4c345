package com.evtanix.codes;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {

    private static ThreadPoolExecutor executor;

    /**
     * Lazily created without synchronization, so concurrent first calls may create more than one
     * pool.
     */
    public static ThreadPoolExecutor getThreadPool() {
        if (executor == null) {
            int corePoolSize = 64;
            int maxPoolSize = corePoolSize * 2;
            long keepAliveTime = 60;
            // The queue is unbounded, so the pool never grows past its 64 core threads;
            // maxPoolSize and keepAliveTime have no effect.
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }
        return executor;
    }
}
