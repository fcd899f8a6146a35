package com.nortafen.m2m.internal.util;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The background threads of the m2m service: one shared pool of daemon threads.
 */
public final class ExecutorUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "inmarket-m2m-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private ExecutorUtil() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Runs each task on the pool; they run side by side and the call does not wait for them.
     */
    public static void executeTasks(List<Runnable> tasks) {
        for (Runnable task : tasks) {
            EXECUTOR.execute(task);
        }
    }
}
