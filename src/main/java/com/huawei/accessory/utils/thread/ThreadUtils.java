/*
 * Runs given tasks off the caller's thread: one-off work goes to a shared pool that grows as
 * needed, delayed or repeated work to a separate two-thread scheduler.
 */
package com.huawei.accessory.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 线程池工具类: background work of the app runs here, not on the main thread.
 */
public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Two threads serve all scheduled tasks, so two long-running ones hold back the rest.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2);

    private ThreadUtils() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
        return SCHEDULER.schedule(runnable, delay, unit);
    }

    public static ScheduledFuture<?> schedulePeriodic(Runnable runnable, long delay, long period, TimeUnit unit) {
        // Runs start at fixed intervals from the first; the returned future cancels them.
        return SCHEDULER.scheduleAtFixedRate(runnable, delay, period, unit);
    }
}
