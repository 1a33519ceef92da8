/*
 * Holds the summary of one stored exercise and converts it to and from Protos.ExerciseInfoProto.
 * Calories, the manual-exercise flag and the exercise type are optional: calories is absent while
 * NaN, the type while null, and the manual flag while hasFieldManualExercise is false. The proto
 * constructor leaves absent fields in that state, and fillExerciseInfo writes only the present
 * ones, so a round trip keeps each absence. ExerciseIndexBuilder checks hasAllOptionalFields to
 * decide whether an entry must be refilled from its full track.
 */
package com.solveren.android.exerciselogging.exercise;

import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseTypeDatabase;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class ExerciseInfo {
	public int key;
	public long startTime;
	public long endTime;
	public double distance;
	public long timeSpentExercising;
	public double averageSpeed;
	/**
	 * NaN marks calories as not recorded: hasCalorieField tests for it and getCalories turns it
	 * into 0.
	 */
	private double calories = Double.NaN;
	public boolean isManualExercise = false;   //  TODO: fix the defaults?
	/**
	 * Tells whether isManualExercise holds a real value or only the default false. The parameter
	 * constructor always sets it true, so only the proto constructor can leave it false.
	 */
	public boolean hasFieldManualExercise = false;
	private ExerciseType exerciseType;
	
	public long timeSent;
	public int gmtOffset; 
	
	/**
	 * Set only when both a server-side id and its signature are known. It is left out of equals
	 * and hashCode.
	 */
	private SignedExerciseId signedExerciseServerSideId;
	
	/**
	 * Takes timeSpentExercising before distance, unlike the field order. The manual flag counts as
	 * present here, but calories can still be passed as NaN to leave that field absent.
	 */
	private ExerciseInfo(int key, long startTime, long endTime,
			long timeSpentExercising, double distance, double averageSpeed,
			double calories, ExerciseType exerciseType, boolean isManualExercise, long timeSent, int gmtOffset) {
		this.key = key;
		this.startTime = startTime;
		this.endTime = endTime;
		this.distance = distance;
		this.timeSpentExercising = timeSpentExercising;
		this.averageSpeed = averageSpeed;
		this.calories = calories;
		this.exerciseType = exerciseType;
		this.isManualExercise = isManualExercise;
		this.hasFieldManualExercise = true;
		this.timeSent = timeSent;
		this.gmtOffset = gmtOffset;
	}

	private ExerciseInfo(Protos.ExerciseInfoProto exerciseInfoProto) {
		this.key = exerciseInfoProto.getKey();
		this.startTime = exerciseInfoProto.getStartTime();
		this.endTime = exerciseInfoProto.getEndTime();
		this.distance = exerciseInfoProto.getDistance();
		this.timeSpentExercising = exerciseInfoProto.getTimeSpentExercising();
		this.averageSpeed = exerciseInfoProto.getAverageSpeed();
		if (exerciseInfoProto.hasCalories()) {
			this.calories = exerciseInfoProto.getCalories();
		}
		// Kept separate from the flag itself, so an entry stored without the flag can be told
		// apart from one stored as false.
		hasFieldManualExercise = exerciseInfoProto.hasIsManualExercise();
		if (hasFieldManualExercise) {
			isManualExercise = exerciseInfoProto.getIsManualExercise();
		}
		if (exerciseInfoProto.hasExerciseType()) {
			// When the proto has no type string, the field stays null and getExerciseType falls
			// back to ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE.
			exerciseType = ExerciseTypeDatabase.getExerciseTypeFromString(exerciseInfoProto.getExerciseType());
		}
		timeSent = exerciseInfoProto.getTimeSent();
		gmtOffset = exerciseInfoProto.getGmtOffset();
		
		// An id without its signature, or a signature without its id, is dropped.
		if (exerciseInfoProto.hasExerciseServerSideId() && exerciseInfoProto.hasExerciseServerSideSignature()) {
			signedExerciseServerSideId = new SignedExerciseId(exerciseInfoProto.getExerciseServerSideId(), exerciseInfoProto.getExerciseServerSideSignature());
		}
	}


	public static ExerciseInfo createTrackInfoFromParams(int key, long startTime, long endTime, long timeSpentExercising, double distance, double averageSpeed, double calories, ExerciseType exerciseType, boolean isManualExercise, long timeSent, int gmtOffset) {
		return new ExerciseInfo(key, startTime, endTime, timeSpentExercising, distance, averageSpeed, calories, exerciseType, isManualExercise, timeSent, gmtOffset);
	}


	static ExerciseInfo createExerciseInfoFromProto(Protos.ExerciseInfoProto trackInfoProto) {
		return new ExerciseInfo(trackInfoProto);
	}
	
	public boolean hasCalorieField() {
		return !Double.isNaN(calories);
	}

	public void setSignedExerciseUploadId(SignedExerciseId signedExerciseServerSideId) {
		this.signedExerciseServerSideId = signedExerciseServerSideId; 
	}
	
	public boolean hasExerciseServerSideId() {
		return signedExerciseServerSideId != null;
	}
	
	public SignedExerciseId getSignedExerciseServerSideId() {
		return signedExerciseServerSideId;
	}
	
	/**
	 * For example, an entry read from a proto without calories returns 0 here, while
	 * hasCalorieField reports false.
	 */
	public double getCalories() {
		return hasCalorieField()?calories:0;
	}

	/**
	 * The public distance field may hold NaN; callers of this getter see 0 instead.
	 */
	public double getDistance() {
		return !Double.isNaN(distance)?distance:0;
	}

	public long getStartTime() {
		return startTime;
	}


	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}


	public void setDistance(double distance) {
		this.distance = distance;
	}


	public void setTimeSpentExercising(long timeSpentExercising) {
		this.timeSpentExercising = timeSpentExercising;
	}


	public void setCalories(double calories) {
		this.calories = calories;
	}


	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	
	public boolean hasManualExerciseField() {
		return hasFieldManualExercise;
	}

	
	public boolean hasExerciseTypeField() {
		return exerciseType != null;
	}
	
	public ExerciseType getExerciseType() {
		return hasExerciseTypeField() ? exerciseType : ExerciseTypeDatabase.DEFAULT_EXERCISE_TYPE; 
	} 

	
	/**
	 * True only when calories, the manual flag and the type are all present. ExerciseIndexBuilder
	 * uses this to find index entries to rebuild.
	 */
	public boolean hasAllOptionalFields() {
		return  hasCalorieField() && hasManualExerciseField() && hasExerciseTypeField();
	}

	
	/**
	 * Required fields are always written, while calories, type, manual flag and signed id are
	 * written only when present. That way createExerciseInfoFromProto restores the same fields as
	 * absent.
	 */
	public void fillExerciseInfo(Protos.ExerciseInfoProto.Builder trackInfoProtoBuilder) {
		trackInfoProtoBuilder.setKey(key);
		trackInfoProtoBuilder.setStartTime(startTime);
		trackInfoProtoBuilder.setEndTime(endTime);
		trackInfoProtoBuilder.setDistance(distance);
		trackInfoProtoBuilder.setTimeSpentExercising(timeSpentExercising);
		trackInfoProtoBuilder.setAverageSpeed(averageSpeed);
		trackInfoProtoBuilder.setTimeSent(timeSent);
		trackInfoProtoBuilder.setGmtOffset(gmtOffset);
		if (hasCalorieField()) {
			trackInfoProtoBuilder.setCalories(calories);
		}
		if (hasExerciseTypeField()) {
			trackInfoProtoBuilder.setExerciseType(exerciseType.getStringRepresentation());
		}
		
		if (hasManualExerciseField()) {
		   trackInfoProtoBuilder.setIsManualExercise(isManualExercise);
		}

		if (hasExerciseServerSideId()) {
			trackInfoProtoBuilder.setExerciseServerSideId(signedExerciseServerSideId.id);
			trackInfoProtoBuilder.setExerciseServerSideSignature(signedExerciseServerSideId.signature);
		}
	}

	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ExerciseInfo)) return false;
		// If obj is of a strict subclass of this object's class, obj's own equals decides, so the
		// answer is the same from either side.
		if (!obj.getClass().isInstance(this)) return obj.equals(this);
		ExerciseInfo other = (ExerciseInfo) obj;
		if (this.key != other.key) return false;
		if (this.startTime != other.startTime) return false;
		if (this.endTime != other.endTime) return false;
		if (Double.compare(this.distance, other.distance) != 0) return false;
		// timeSpentExercising is a long and is widened to double for this comparison.
		if (Double.compare(this.timeSpentExercising, other.timeSpentExercising) != 0) return false;
		if (Double.compare(this.averageSpeed, other.averageSpeed) != 0) return false;
		// Double.compare treats two NaN values as equal, so two entries that both lack calories
		// still match.
		if (Double.compare(this.calories, other.calories) != 0) return false;
		if (this.timeSent != other.timeSent) return false;
		if (this.gmtOffset != other.gmtOffset) return false;
		if (this.isManualExercise != other.isManualExercise) return false;
		if (this.hasFieldManualExercise != other.hasFieldManualExercise) return false;
		if (this.exerciseType == null ? other.exerciseType != null : !this.exerciseType.equals(other.exerciseType)) return false;
		return true;
	}


	public String debugOutput() {
		return "ExerciseInfo[" + this.key + ", " + this.startTime + ", " + this.endTime + ", " + this.distance + ", " +
				this.timeSpentExercising + ", " + this.averageSpeed + ", " + this.calories + ", " + this.timeSent + ", " +
				this.gmtOffset + ", " + this.isManualExercise + ", " + this.hasFieldManualExercise + ", " + this.exerciseType + "]";
	}



	/**
	 * Uses the same fields as equals, which also leave out the signed server-side id, so equal
	 * objects share a hash. HashCodeBuilder takes an odd initial value and multiplier.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(5, 13).append(key).append(startTime).append(endTime)
		.append(distance).append(timeSpentExercising).append(averageSpeed).append(calories).append(timeSent).append(gmtOffset)
		.append(isManualExercise).append(hasFieldManualExercise).append(exerciseType).toHashCode();
	}
	
}
