/*
 * One process-wide executor with three fixed worker threads; tasks beyond three wait in its
 * unbounded queue and start in submission order as threads free up.
 */
package com.velvitra.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();
    private final Executor executor = Executors.newFixedThreadPool(3);

    public static ThreadPool getInstance() { return INSTANCE; }

    public void execute(Runnable runnable) { executor.execute(runnable); }
}
