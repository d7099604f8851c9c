/*
 * Contract for running an AsyncTask with its typed argument array through some executor.
 */
package com.mibedor.bellepos.zxing.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
