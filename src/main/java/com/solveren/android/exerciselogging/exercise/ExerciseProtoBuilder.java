/*
 * Turns an in-memory Exercise into a Protos.ExerciseProto builder for saving. buildProtoFromTrack
 * sets the key and restore counter, then adds coarse location, user note and manual info only when
 * present. It always adds statistics and settings, plus every track interval. Nested objects fill
 * their own proto builders through fillProto. The caller gets the builder back unbuilt and can
 * still change it, as ExerciseLoaderSaver does with the key.
 */
package com.solveren.android.exerciselogging.exercise;

import com.solveren.android.exerciselogging.tracking.location.CompactLocation;
import com.solveren.android.exerciselogging.tracking.location.LocationUtils;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;

public class ExerciseProtoBuilder {
	public Protos.ExerciseProto.Builder buildProtoFromTrack(Exercise exercise) {
		Track track = exercise.getTrack();
		Protos.ExerciseProto.Builder exerciseProtoBuilder = Protos.ExerciseProto.newBuilder();

		exerciseProtoBuilder.setKey(exercise.getKey());
		exerciseProtoBuilder.setRestoreCounter(exercise.getRestoreCounter());
		ExerciseProtoBuilder.maybeAddCoarseLocation(track, exerciseProtoBuilder);
		maybeAddUserNote(exercise, exerciseProtoBuilder);
		maybeAddManualInfo(exercise, exerciseProtoBuilder);
		addExerciseStatisticsInfo(exercise, exerciseProtoBuilder);
		addExerciseSettings(exercise.getSettings(), exerciseProtoBuilder);

		// Intervals are added in list order, so the repeated field keeps the track's interval
		// sequence.
		maybeAddTrackIntervals(track, exerciseProtoBuilder);

		return exerciseProtoBuilder;
	}

	private void maybeAddManualInfo(Exercise exercise, Protos.ExerciseProto.Builder exerciseProtoBuilder) {
		// Manual info is stored for corrections as well as manual exercises, so getManualInfo must
		// be non-null in both cases.
		if (exercise.isManualExercise() || exercise.isCorrection()) {
			Protos.ExerciseManualInfoProto.Builder manualInfoProtoBuilder = Protos.ExerciseManualInfoProto.newBuilder();
			exercise.getManualInfo().fillProto(manualInfoProtoBuilder);
			exerciseProtoBuilder.setManualInfo(manualInfoProtoBuilder);
		}
	}

	private void maybeAddUserNote(Exercise exercise,
			Protos.ExerciseProto.Builder exerciseProtoBuilder) {
		String userNote = exercise.getExerciseNote();
		// A null note leaves the proto field unset.
		if (userNote != null) {
			exerciseProtoBuilder.setUserNote(userNote);
		}
	}

	private void maybeAddTrackIntervals(Track track,
			Protos.ExerciseProto.Builder exerciseProtoBuilder) {
		ArrayList<TrackInterval> trackIntervals = track.getTrackIntervals();
		// An empty interval list adds nothing.
		for (int i = 0; i < trackIntervals.size(); i++) {
			Protos.TrackIntervalProto.Builder trackIntervalProtoBuilder = Protos.TrackIntervalProto.newBuilder(); 
			trackIntervals.get(i).fillProto(trackIntervalProtoBuilder);
			exerciseProtoBuilder.addTrackInterval(trackIntervalProtoBuilder);
		}
	}

	private static void maybeAddCoarseLocation(Track track, Protos.ExerciseProto.Builder exerciseProtoBuilder) {
		CompactLocation coarseLocation = track.getCoarseLocation();
		if (coarseLocation != null) {
			Protos.CoarseLocationProto.Builder coarseLocationProtoBuilder = Protos.CoarseLocationProto.newBuilder();
			coarseLocationProtoBuilder.setTime(coarseLocation.getTime());
			// Latitude, longitude and altitude go through LocationUtils.convertToE6, while time
			// and accuracy are copied unchanged.
			coarseLocationProtoBuilder.setLatitude(LocationUtils.convertToE6(coarseLocation.getLatitude()));
			coarseLocationProtoBuilder.setLongitude(LocationUtils.convertToE6(coarseLocation.getLongitude()));
			coarseLocationProtoBuilder.setAltitude(LocationUtils.convertToE6(coarseLocation.getAltitude()));
			coarseLocationProtoBuilder.setAccuracy(coarseLocation.getAccuracy());
			exerciseProtoBuilder.setCoarseLocation(coarseLocationProtoBuilder);
		}
	}

	protected void addExerciseSettings(ExerciseSettings settings, Protos.ExerciseProto.Builder exerciseProtoBuilder) {
		// Settings and statistics are required parts of every saved exercise. The assertion flags
		// a null one before fillProto is called on it.
		DebugUtils.assertTrue(settings != null);

		Protos.ExerciseSettingsProto.Builder settingsProtoBuilder = Protos.ExerciseSettingsProto.newBuilder();
		settings.fillProto(settingsProtoBuilder);

		exerciseProtoBuilder.setSettings(settingsProtoBuilder);
	}


	private void addExerciseStatisticsInfo(Exercise exercise, Protos.ExerciseProto.Builder exerciseProtoBuilder) {
		ExerciseStatistics trackStatistics = exercise.getRecordedStatistics(); 
		DebugUtils.assertTrue(trackStatistics != null);
		Protos.ExerciseStatisticsProto.Builder statsProtoBuilder = Protos.ExerciseStatisticsProto.newBuilder();
		trackStatistics.fillProto(statsProtoBuilder);
		exerciseProtoBuilder.setStatistics(statsProtoBuilder);
	}


}
