/*
 * Marks exercises whose upload time falls inside a UTC window as unsent, and asks the sender
 * service to upload them again. Setting the sent time back to zero is what makes the sender treat
 * an exercise as pending. The service is started only when at least one exercise was reset.
 */
package com.solveren.android.exerciselogging.upload;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseNotFoundException;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ExerciseResender {
	/**
	 * monthInUTC follows Calendar's zero-based months, so 0 is January. Milliseconds are zeroed
	 * because set() leaves the current time's millisecond value in place.
	 */
	public static long getUTCInMilliSecs(int yearInUTC, int monthInUTC, int dayInUTC, int hourInUTC, int minuteInUTC, int secondsInUTC) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.set(yearInUTC, monthInUTC, dayInUTC, hourInUTC, minuteInUTC, secondsInUTC);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	
	/**
	 * Both bounds are inclusive, so a time equal to startTime or endTime counts as in range.
	 */
	public static boolean isTimeInRange(long time, long startTime, long endTime) {
		return (time >= startTime) && (time <= endTime);
	}
	
	public static void clearSyncedStateAndResendTracksInTimeRange(Context context, long startTimeInUTC, long endTimeInUTC) {
		ExerciseHistoryManager trackHistoryManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(context);
		boolean someTracksNeedResending = false;
		for (int i = 0; i < trackHistoryManager.getNumberOfTracks(); i++) {
			try {
				ExerciseInfo trackInfo = trackHistoryManager.getExerciseInfo(i);
				// Exercises with timeSent 0 were never sent and are already pending, so they are
				// skipped.
				if (trackInfo.timeSent > 0) {
					if (isTimeInRange(trackInfo.timeSent, startTimeInUTC, endTimeInUTC)) {
						// A zero time with a null id marks the exercise unsent again.
						trackHistoryManager.setTimeSentByKey(trackInfo.key, 0, null);
						someTracksNeedResending = true;
					}
				}	
			} catch (ExerciseNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		if (someTracksNeedResending) {
			ExerciseSenderService.sendTracksIfNecessary(context, true);
		}
	}

}
