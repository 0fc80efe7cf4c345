/*
 * Holds one lazily created, process-wide thread pool with 64 core threads. Tasks wait in an
 * unbounded queue, and each caller receives the same executor instance.
 */
package com.evtanix.codes;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {

    private static ThreadPoolExecutor executor;

    /**
     * Lazily created; synchronized so that concurrent first calls share one pool.
     */
    public static synchronized ThreadPoolExecutor getThreadPool() {
        if (executor == null) {
            int corePoolSize = 64;
            int maxPoolSize = corePoolSize * 2;
            long keepAliveTime = 60;
            // With an unbounded LinkedBlockingQueue, tasks beyond the 64 core threads wait in the
            // queue instead of starting extra threads.
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }
        return executor;
    }
}
