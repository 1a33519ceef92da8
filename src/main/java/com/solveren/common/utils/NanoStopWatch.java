package com.solveren.common.utils;

/**
 * Measures elapsed time with System.nanoTime(), which is meaningful only as a difference.
 */
public final class NanoStopWatch {

	private long nanosStart;

	private NanoStopWatch() { /* Use the start() method. */ }

	/** @return a new and already started instance */
	public static NanoStopWatch start() {
		return new NanoStopWatch().reset();
	}

	/** @return a reference to this so one can do "result = start().reset();" */
	public NanoStopWatch reset() {
		nanosStart = System.nanoTime();
		return this;
	}

	/** @return nanoseconds */
	public long poll() { return System.nanoTime() - nanosStart; }
	/** @return milliseconds */
	public long pollMillis() { return poll() / (1000 * 1000); }
	/** @return seconds */
	public float pollSeconds() { return pollMillis() / 1000f; }

}
