/*
 * Models one logged workout whose summary values come either from hand-entered manual info or from
 * a recorded track and its statistics. Whenever manual info is present, it takes precedence for
 * start time, end time, distance and duration; calories and speed fall back to the statistics in
 * the cases noted below. An instance is built empty, from app-context settings, or from a stored
 * proto paired with its index entry. In the last case the key, settings, manual info, note and
 * restore counter are restored from the proto. A saved index entry, once set, is returned by
 * getExerciseInfo in place of a freshly built summary.
 */
package com.solveren.android.exerciselogging.exercise;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.Protos.ExerciseProto;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.CardioTrainer.manualinput.Intensity;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.Calendar;
import java.util.Date;

public class Exercise
{
	private ExerciseStatistics statistics;
	private Track track;
	protected ExerciseSettings settings;
	/**
	 * Stays -1 until setKey is called or a key is restored; the proto's key wins over the index
	 * entry's key.
	 */
	private int key = -1;
	private ExerciseManualInfo manualInfo;
	private String exerciseNote = null;
	private ExerciseInfo savedExerciseInfo;
	/**
	 * Restored from the proto; after that it changes only through increaseRestoreCounter.
	 */
	private int restoreCounter = 0;

	public Exercise()
	{
		track = new Track();
		statistics = new ExerciseStatistics();
		settings = new ExerciseSettings();
	}
	
	public Exercise(Context appContext)
	{
		track = new Track();
		statistics = new ExerciseStatistics();
		settings = ExerciseSettings.createTrackSettings(appContext);
	}

	public Exercise(ExerciseProto exerciseProto, ExerciseInfo exerciseInfo)
	{
		track = new Track(exerciseProto, exerciseInfo);
		savedExerciseInfo = exerciseInfo;
		initializeStatisticsFromProto(exerciseProto);
		initializeSettingsFromProto(exerciseProto);
		// Runs before the assertion below, which requires the resolved key to match the index
		// entry's key whenever an entry is given.
		initializeKeyFromProto(exerciseProto, exerciseInfo);
		DebugUtils.assertTrue((exerciseInfo == null) || (key == exerciseInfo.key));
		maybeInitializeManualInfo(exerciseProto);
		maybeInitializeExerciseNote(exerciseProto);
		restoreCounter = exerciseProto.getRestoreCounter();

		// A restored exercise must be manual exactly when its track has no intervals; a correction
		// has manual info but counts as non-manual here.
		DebugUtils.assertTrue(isManualExercise() == (track.getTrackIntervals().size() == 0));
	}

	public void setSavedExerciseInfo(ExerciseInfo savedExerciseInfo)
	{
		this.savedExerciseInfo = savedExerciseInfo;
	}
	
	private void maybeInitializeExerciseNote(ExerciseProto exerciseProto)
	{
		if (exerciseProto.hasUserNote())
			exerciseNote = exerciseProto.getUserNote();
	}

	private void maybeInitializeManualInfo(ExerciseProto exerciseProto)
	{
		if (exerciseProto.hasManualInfo())
			manualInfo = new ExerciseManualInfo(exerciseProto.getManualInfo());
	}

	private void initializeKeyFromProto(ExerciseProto exerciseProto, ExerciseInfo exerciseInfo)
	{
		if (exerciseProto.hasKey())
			key = exerciseProto.getKey();
		else if (exerciseInfo != null)
			key = exerciseInfo.key;
	}

	private void initializeSettingsFromProto(ExerciseProto exerciseProto)
	{
		if (exerciseProto.hasSettings())
			settings = ExerciseSettings.createTrackSettingsFromProto(exerciseProto.getSettings());
		else
			settings = ExerciseSettings.createDefaultTrackSettings();
	}

	private void initializeStatisticsFromProto(ExerciseProto exerciseProto)
	{
		if (exerciseProto.hasStatistics())
		{
			statistics = ExerciseStatistics.createTrackStatisticsFromProto(exerciseProto);
		}
		else
		{
			statistics = new ExerciseStatistics();
		}
	}
	
	public ExerciseInfo getExerciseInfo()
	{
		// A saved entry is returned as is, so it can differ from the live values; otherwise a new
		// entry is built from the current getters, stamped with the local GMT offset at this
		// moment.
		if (savedExerciseInfo != null)
			return savedExerciseInfo;
		else
			return ExerciseInfo.createTrackInfoFromParams(
				key, getStartTime(), getEndTime(),
				getTimeSpentExercising(), getDistance(), getAvgSpeed(), getCalories(),
				getExerciseType(), isManualExercise(), 0L, TimeUtils.getLocalGmtOffsetInMinutes(new Date()));
	}
	
	public Track getTrack()
	{
		DebugUtils.assertTrue(track != null);
		return track;
	}
	
	public void setTrack(Track newTrack)
	{
		track = newTrack;
	}
	
	public void setKey(int key)
	{
		this.key = key;
	}

	public int getKey()
	{
		return key;
	}

	public int getRestoreCounter()
	{
		return restoreCounter;
	}
	
	public void increaseRestoreCounter()
	{
		restoreCounter++;
	}

	public long getStartTime()
	{
		long startTime;
		// Manual info overrides the track; getEndTime, getDistance and getTimeSpentExercising
		// below follow the same precedence.
		if (manualInfo != null)
			startTime = manualInfo.getStartTime();
		else
		{
			DebugUtils.assertTrue(track != null);
			startTime = track.getStartTime();
		}
		return startTime;
	}

	public long getEndTime()
	{
		long endTime;
		if (manualInfo != null)
			endTime = manualInfo.getEndTime();
		else
		{
			DebugUtils.assertTrue(track != null);
			endTime = track.getEndTime();
		}
		return endTime;
	}

	public double getDistance()
	{
		double distance;
		if (manualInfo != null)
			distance = manualInfo.getDistance();
		else
		{
			DebugUtils.assertTrue(track != null);
			distance = track.getTotalDistance();
		}
		return distance;
	}

	public long getTimeSpentExercising()
	{
		long timeSpentExercising;
		if (manualInfo != null)
			timeSpentExercising = manualInfo.getTimeSpentExercising();
		else
		{
			DebugUtils.assertTrue(track != null);
			timeSpentExercising = track.getDuration();
		}
		return timeSpentExercising;
	}

	public double getCalories()
	{
		double calories;

		// A NaN or zero manual calorie value is treated as absent, so a manual exercise with 0
		// calories reports the recorded statistics instead.
		if (manualInfo != null && !Double.isNaN(manualInfo.getCalories()) && (manualInfo.getCalories() != 0))
		{
			calories = manualInfo.getCalories();
		}
		else
		{
			DebugUtils.assertTrue(statistics != null);
			calories = statistics.getCalories();
		}

		return calories;
	}

	public double getAvgSpeed()
	{
		double avgSpeed;

		// Manual speed is derived only for types that work with distance tracking. For example,
		// distance 5000 over 1,800,000 ms gives 0.5 hours and 5000/1000 = 5, so the result is 10.
		// Other cases use the statistics, or 0.0 when there are none.
		if ((manualInfo != null) && getExerciseType().doesWorkWithDistanceTracking())
		{
			double hoursSpentExercising = manualInfo.getTimeSpentExercising() / (1000.0 * 60 * 60);
			avgSpeed = (manualInfo.getDistance()/1000f) / hoursSpentExercising;
		}
		else
		{
			if (statistics != null)
				avgSpeed = statistics.getAvgSpeed();
			else
				avgSpeed = 0.0;
		}

		return avgSpeed;
	}

	public ExerciseType getExerciseType()
	{
		return settings.getExerciseType();
	}

	public void setRecordedStatistics(ExerciseStatistics statistics)
	{
		this.statistics = statistics;
	}

	public ExerciseStatistics getRecordedStatistics()
	{
		// Hands out a new object built from the stored statistics rather than the stored instance
		// itself.
		return new ExerciseStatistics(statistics);
	}

	public void setSettings(ExerciseSettings settings)
	{
		this.settings = settings;
	}

	public ExerciseSettings getSettings()
	{
		return settings;
	}
	
	public boolean isManualExercise()
	{
		// Manual and correction are mutually exclusive, and both are false when there is no manual
		// info.
		return (manualInfo != null) && (!manualInfo.getIsCorrection());
	}

	public boolean isCorrection()
	{
		return (manualInfo != null) && manualInfo.getIsCorrection();
	}

	public boolean hasGpsData()
	{
		return track.getLastTrackPoint() != null;
	}

	public Intensity getIntensity()
	{
		final Intensity out;
		// Only non-correction manual exercises report an intensity; tracked exercises and
		// corrections get null.
		if (isManualExercise())
			out = manualInfo.getIntensity();
		else
			out = null;

		return out;
	}

	public void setExerciseNote(String exerciseNote)
	{
		this.exerciseNote = exerciseNote;
	}

	public String getExerciseNote()
	{
		return exerciseNote;
	}

	public boolean isAutoPaused()
	{
		return getTrack().isAutoPaused();
	}

	public ExerciseManualInfo getManualInfo()
	{
		return manualInfo;
	}

	public void setManualInfo(ExerciseManualInfo manualInfo)
	{
		this.manualInfo = manualInfo;
	}

	public boolean occurredToday()
	{
		// Both times are truncated to the beginning of their day. Because the test is >=, a start
		// on any later day also counts as today.
		Calendar dayStart = TimeUtils.getBeginningOfDay(getStartTime());
		Calendar todaysStart = TimeUtils.getBeginningOfDay(System.currentTimeMillis());
		return (dayStart.compareTo(todaysStart) >= 0);
	}
}
