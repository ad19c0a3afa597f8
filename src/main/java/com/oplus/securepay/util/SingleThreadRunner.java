/*
 * Runs submitted tasks one at a time, in submission order, on one shared background thread created
 * when the class loads.
 */
package com.oplus.securepay.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SingleThreadRunner {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final SingleThreadRunner INSTANCE = new SingleThreadRunner();

    private SingleThreadRunner() {
    }

    public final void execute(Runnable runnable) {
        executor.submit(runnable);
    }
}
