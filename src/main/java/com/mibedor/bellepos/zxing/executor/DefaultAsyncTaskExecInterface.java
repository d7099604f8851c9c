package com.mibedor.bellepos.zxing.executor;

import android.os.AsyncTask;

/**
 * Runs tasks on AsyncTask's thread pool, so they run in parallel.
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

    @Override
    public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
}
