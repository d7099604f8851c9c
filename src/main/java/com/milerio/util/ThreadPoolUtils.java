/*
 * Runs submitted jobs on one process-wide pool of five threads; extra jobs wait in its queue.
 */
package com.milerio.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared worker pool for network jobs. */
public class ThreadPoolUtils {

	private static final ExecutorService pool = Executors.newFixedThreadPool(5);

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
