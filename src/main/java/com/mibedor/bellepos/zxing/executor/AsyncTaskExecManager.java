/*
 * Supplies an AsyncTaskExecInterface through PlatformSupportManager, passing
 * DefaultAsyncTaskExecInterface as the default implementation.
 */
package com.mibedor.bellepos.zxing.executor;

public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

  public AsyncTaskExecManager() {
    super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
  }

}
