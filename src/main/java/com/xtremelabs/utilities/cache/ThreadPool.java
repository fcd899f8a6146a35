package com.xtremelabs.utilities.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool of background threads for the process, used to deliver cache results and for other
 * short background work.
 */
public final class ThreadPool {
    private static final int THREADS = 4;
    private static ThreadPool instance;

    private final ExecutorService threadPool = Executors.newFixedThreadPool(THREADS);

    private ThreadPool() {
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
