/*
 * Runs background work on one shared thread pool and offers helpers that block until a result
 * arrives or a timeout expires. execute is fire-and-forget. The other three helpers submit a task,
 * wait on its Future, log any interruption, task exception or timeout, and always cancel the
 * Future in finally. executeWithTimeout delegates with a null default and a 3000 ms limit. Because
 * of the caller-runs policy, a submitted task may run on the calling thread when the pool is
 * saturated.
 */
package com.oplus.securepay.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadPoolUtil {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Worked values: 8 CPUs give min(7,4)=4 and then max(2,4)=4; 2 CPUs give min(1,4)=1 and then
     * 2; 1 CPU gives min(0,4)=0 and then 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * For 8 CPUs this is 17. Threads above the core size start only once the queue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = (CPU_COUNT * 2) + 1;
    private static final ThreadFactory THREAD_FACTORY = new ThreadNumberFactory();
    /**
     * Bounded at 128 pending tasks. Once it is full and MAXIMUM_POOL_SIZE threads are busy, the
     * rejection policy takes over.
     */
    private static final BlockingQueue WORK_QUEUE = new LinkedBlockingQueue(128);
    private static final ExecutorService EXECUTOR;

    static {
        // Tasks run on the caller's thread when the queue is full.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30L, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.CallerRunsPolicy());
        // Core threads also stop after 30 s idle, so an idle pool may hold no threads at all.
        executor.allowCoreThreadTimeOut(true);
        EXECUTOR = executor;
    }

    private static final class ThreadNumberFactory implements ThreadFactory {
        /**
         * Starts at 1 and is never reset, so threads are named "#1", "#2" and onward for the life
         * of the process.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "SecurePay-thread-pool #" + this.threadNumber.getAndIncrement());
        }
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static <T> T executeWithTimeout(Callable<T> callable) {
        return executeWithTimeoutAndDefault(callable, null, 3000);
    }

    public static <T> T executeWithDefault(Callable<T> callable, T defaultValue) {
        T result;
        // If the caller-runs policy executes the task on this thread, it finishes inside submit
        // and the timeout below no longer limits it.
        Future<T> future = EXECUTOR.submit(callable);
        try {
            SecurePayLog.debugTagged("ThreadPoolUtil", "execute defaultValue success");
            // The debug line above is logged before waiting, so it does not show the outcome.
            result = future.get(3000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SecurePayLog.errorTagged("ThreadPoolUtil", "execute defaultValue, InterruptedException:" + e);
            result = defaultValue;
        } catch (ExecutionException e) {
            SecurePayLog.errorTagged("ThreadPoolUtil", "execute defaultValue, ExecutionException:" + e);
            result = defaultValue;
        } catch (TimeoutException e) {
            SecurePayLog.errorTagged("ThreadPoolUtil", "execute defaultValue, TimeoutException:" + e);
            result = defaultValue;
        } finally {
            // Does nothing after success. After a timeout it interrupts the worker, which stops
            // the task only if the task checks for interruption, and the result is discarded
            // either way.
            future.cancel(true);
        }
        return result;
    }

    public static <T> T executeWithTimeoutAndDefault(Callable<T> callable, T defaultValue, int timeoutMillis) {
        T result;
        Future<T> future = EXECUTOR.submit(callable);
        try {
            SecurePayLog.debugTagged("ThreadPoolUtil", "execute success");
            // A timeout of zero or less throws TimeoutException at once unless the task is already
            // done.
            result = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            SecurePayLog.errorTagged("ThreadPoolUtil", "execute, InterruptedException:" + e);
            result = defaultValue;
        } catch (ExecutionException e) {
            SecurePayLog.errorTagged("ThreadPoolUtil", "execute, ExecutionException:" + e);
            result = defaultValue;
        } catch (TimeoutException e) {
            SecurePayLog.errorTagged("ThreadPoolUtil", "execute, TimeoutException:" + e);
            result = defaultValue;
        } finally {
            future.cancel(true);
        }
        return result;
    }

    public static void executeUpdateTask(Callable<?> callable) {
        // The task's result is discarded. The call only waits up to 3000 ms for the task to
        // finish, and failures are logged, not rethrown.
        Future<?> future = EXECUTOR.submit(callable);
        try {
            future.get(3000L, TimeUnit.MILLISECONDS);
            SecurePayLog.debugTagged("ThreadPoolUtil", " executeUpdateTask execution complete!");
        } catch (InterruptedException e) {
            SecurePayLog.errorTagged("ThreadPoolUtil", "InterruptedException:" + e);
        } catch (ExecutionException e) {
            SecurePayLog.errorTagged("ThreadPoolUtil", "ExecutionException:" + e);
        } catch (TimeoutException e) {
            SecurePayLog.errorTagged("ThreadPoolUtil", "TimeoutException:" + e);
        } finally {
            future.cancel(true);
        }
    }
}
