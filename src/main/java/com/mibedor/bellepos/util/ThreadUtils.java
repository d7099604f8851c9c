package com.mibedor.bellepos.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker threads: a cached pool for excute/execuse and one single thread that runs its
 * jobs one after another in submission order.
 */
public class ThreadUtils {

    private static final ThreadUtils instance = new ThreadUtils();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    private final ExecutorService singleThread = Executors.newSingleThreadExecutor();

    public static ThreadUtils getInstance() {
        return instance;
    }

    public void excute(Runnable runnable) {
        pool.execute(runnable);
    }

    public void excuteSingleThread(Runnable runnable) {
        singleThread.execute(runnable);
    }

    public void execuse(Task task) {
        task.onstart();
        pool.execute(task);
    }
}
