package com.solveren.android.foodlogging.fooddatabase;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Times the phases of one food search in milliseconds. Until enableProfiling is called, timers
 * record nothing, so a search pays no cost for them.
 */
public class SearchSpeedProfilingInformation {

	public enum MeasurementType {
		TOTAL,
		FTS_ACCUMULATE,
		FTS_GET_RESULTS,
		RANKER_POST_PROCESSING,
		FOOD_LOAD,
		COMPOSITION
	}

	private boolean profilingEnabled;
	private final Map<MeasurementType, Long> measurements = new EnumMap<MeasurementType, Long>(MeasurementType.class);

	public void enableProfiling() {
		profilingEnabled = true;
	}

	public boolean isProfilingEnabled() {
		return profilingEnabled;
	}

	public ProfilingTimer startTimer(MeasurementType measurementType) {
		return new ProfilingTimer(measurementType);
	}

	/**
	 * Read-only view in MeasurementType order; phases that never ran are absent.
	 */
	public Map<MeasurementType, Long> getAllMeasurements() {
		return Collections.unmodifiableMap(measurements);
	}

	/**
	 * Repeated runs of the same phase add up.
	 */
	private synchronized void addMeasurement(MeasurementType measurementType, long millis) {
		Long previous = measurements.get(measurementType);
		measurements.put(measurementType, previous == null ? millis : previous + millis);
	}

	public class ProfilingTimer {
		private final MeasurementType measurementType;
		private final long startNanos;
		private boolean stopped;

		private ProfilingTimer(MeasurementType measurementType) {
			this.measurementType = measurementType;
			this.startNanos = System.nanoTime();
		}

		/**
		 * Only the first call records a measurement.
		 */
		public void stop() {
			if (!stopped) {
				stopped = true;
				if (profilingEnabled) {
					addMeasurement(measurementType, (System.nanoTime() - startNanos) / 1000000L);
				}
			}
		}
	}
}
