package com.solveren.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceUtils {

	/**
	 * Wait up to one hour for the pool to finish for any queued tasks to complete.
	 */
	public static void waitOneHourForThreadPoolToFinish(ExecutorService threadPool) {
		waitForThreadPoolToFinish(threadPool, 1, TimeUnit.HOURS);
	}

	/**
	 * Shuts down the pool and wait for it to finish for any queued tasks to complete.
	 */
	public static void waitForThreadPoolToFinish(ExecutorService threadPool, long timeout, TimeUnit unit) {
		// shutdown() rejects new tasks but lets queued ones run.
		threadPool.shutdown();
		try {
			// The boolean result is ignored, so this can return after the timeout with tasks still
			// running.
			threadPool.awaitTermination(timeout, unit);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

}
