package com.solveren.android.exerciselogging.pedometer;

import com.solveren.android.exerciselogging.exercise.Protos;
import com.lorbebex.common.android.utils.DebugUtils;

/**
 * Holds pedometer data in an interval.  The interval is defined by
 * a start time, and end time, and covers a duration.
 * Note that the duration does not need to be uniform or of any
 * time size.
 */
public class PedometerInterval {
	
	/**
	 * Longest span, from startTime, that one interval may cover: 3000 ms.
	 */
	private static int MAX_DURATION_IN_MS = 3000;
	private long startTime = 0;
	private long endTime = 0;
	private int stepCount = 0;
	private float distance = 0;
	
	// Hide the constructor because all outside users create using the static methods
	private PedometerInterval(long startTime) {
		this.startTime = startTime;
		// A new interval has zero length until data is added.
		this.endTime = startTime;
	}

	private PedometerInterval(Protos.PedometerIntervalProto proto) {
		this.stepCount = proto.getStepCount();
		// Narrowed to float to match the field.
		this.distance = (float)proto.getDistance();
		// If the proto has no start time, startTime stays 0.
		DebugUtils.assertTrue(proto.hasStartTime());
		if (proto.hasStartTime()) {
			this.startTime = proto.getStartTime();
		}
		this.endTime = proto.getEndTime();
	}
	
	public static PedometerInterval create(long time) {
		return new PedometerInterval(time);
	}

	public static PedometerInterval createFromProto(Protos.PedometerIntervalProto proto) {
		return new PedometerInterval(proto);
	}
	
	/**
	 * Copies all of the information from another pedometer interval
	 * 
	 * @param input		Input to clone
	 */
	public void deepCopyFrom(PedometerInterval input) {
		this.distance = input.distance;
		this.stepCount = input.stepCount;
		this.startTime = input.startTime;
		this.endTime = input.endTime;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof PedometerInterval) {
			PedometerInterval other = (PedometerInterval)obj;
			isEqual = (distance == other.distance && stepCount == other.stepCount
					&& startTime == other.startTime && endTime == other.endTime);
		} else {
			// For any other type this is identity equality, so the result is false.
			isEqual = super.equals(obj);
		}
		return isEqual;
	}
	
	/**
	 * Intervals are matched by start time only. Counts and end time are ignored.
	 */
	public boolean isSameInterval(PedometerInterval other) {
		return this.getStartTime() == other.getStartTime();
	}

	/**
	 * Adds a new pedometer data point to this interval
	 * 
	 * @param timeOfLastStepUpdate		Timestamp of interval end time
	 * @param stepCount		# of steps since last add
	 * @param distanceFromSteps		# of meters since last add
	 */
	public boolean addPedometerData(long timeOfLastStepUpdate, int stepCount, float distanceFromSteps) {
		boolean added = false;
		// Measured from startTime, not endTime. Example: start 10000, update at 13500 gives 3500 >
		// 3000, so it is rejected. Exactly 3000 is accepted.
		int duration = (int)(timeOfLastStepUpdate-this.startTime);
		if (duration > MAX_DURATION_IN_MS) {
			// It's too big to add to so don't even try
		} else {
			// Adds deltas, not totals. On a false return nothing changes, and the caller needs a
			// new interval.
			this.distance += distanceFromSteps;
			this.stepCount += stepCount;
			this.endTime = timeOfLastStepUpdate;
			added = true;
		}
		return added;
	}
	
	public long getStartTime() {
		return this.startTime;
	}
	
	public long getEndTime() {
		return this.endTime;
	}
	
	public int getStepCount() {
		return this.stepCount;
	}
	
	public float getDistance() {
		return this.distance;
	}
	
	/**
	 * Fills the builder with all of the current values
	 * 
	 * @param builder		Builder to fill
	 */
	public void fillProto(Protos.PedometerIntervalProto.Builder builder) {
		builder.setStartTime(startTime);
		builder.setEndTime(endTime);
		builder.setStepCount(stepCount);
		builder.setDistance(distance);
	}
}
