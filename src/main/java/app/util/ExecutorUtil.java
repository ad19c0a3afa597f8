/*
 * Holds one process-wide thread pool that every caller of getExecutor shares.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorUtil {
    /**
     * Tasks queue once ten core threads are busy. Threads 11 to 20 start only after the 1024-slot
     * queue fills, and they end as soon as they are idle. Past that point AbortPolicy throws
     * RejectedExecutionException.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(
            10,
            20,
            0,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(1024),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.AbortPolicy());

    public static ExecutorService getExecutor() {
        return executor;
    }
}
