/*
 * Runs jobs on a shared cached pool that starts threads on demand and reuses idle ones.
 */
package com.zenbeno.rfid.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadPoolUtils {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
