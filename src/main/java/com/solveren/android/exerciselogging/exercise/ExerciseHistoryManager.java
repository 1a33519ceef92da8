package com.solveren.android.exerciselogging.exercise;

import android.content.Context;

import com.solveren.android.exerciselogging.utils.DataFileAccessCreator;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.CardioTrainer.exercisetype.ExerciseType;
import com.lorbebex.common.android.file.DataFileAccess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The exercise history on disk: an index of ExerciseInfo entries (newest first) plus one file per
 * exercise, addressed by position in the index or by key. Every change is written to disk at once.
 */
public class ExerciseHistoryManager implements IPersistentExerciseHistory {
	private static final String INDEX_FILE_NAME = "exercise_index.dat";

	private final DataFileAccess dataFileAccess;
	private final ExerciseLoaderSaver exerciseLoaderSaver;
	private final ExerciseHistoryIndex exerciseHistoryIndex;
	private final ArrayList<OnPersistentTrackHistoryChangedListener> listeners = new ArrayList<OnPersistentTrackHistoryChangedListener>();

	public ExerciseHistoryManager(Context appContext) {
		dataFileAccess = DataFileAccessCreator.getDataFileAccess(appContext);
		exerciseLoaderSaver = new ExerciseLoaderSaver(dataFileAccess);
		exerciseHistoryIndex = new ExerciseHistoryIndex();
		exerciseHistoryIndex.loadFromProtoFile(dataFileAccess, INDEX_FILE_NAME);

		// Entries written before calories, type and the manual flag were indexed are filled in
		// from their exercise files.
		ExerciseIndexBuilder indexBuilder = new ExerciseIndexBuilder(this, exerciseHistoryIndex);
		if (indexBuilder.isRepairNeeded()) {
			indexBuilder.repairIndex();
			saveIndex();
		}
	}

	private boolean saveIndex() {
		return exerciseHistoryIndex.saveToProtoFile(dataFileAccess, INDEX_FILE_NAME);
	}

	@Override
	public synchronized int getNumberOfTracks() {
		return exerciseHistoryIndex.getNumberOfExercisesInHistory();
	}

	@Override
	public synchronized ExerciseInfo getExerciseInfo(int position) throws ExerciseNotFoundException {
		ExerciseInfo exerciseInfo = (position >= 0) ? exerciseHistoryIndex.getExerciseInfoByNum(position) : null;
		if (exerciseInfo == null) {
			throw new ExerciseNotFoundException();
		}
		return exerciseInfo;
	}

	public synchronized long getTimeSent(int position) {
		return exerciseHistoryIndex.getTimeSent(position);
	}

	@Override
	public synchronized Exercise getTrackAtPosition(int position) throws ExerciseNotFoundException {
		ExerciseInfo exerciseInfo = getExerciseInfo(position);
		Exercise exercise = exerciseLoaderSaver.loadExerciseFromDisk(exerciseInfo.key, exerciseInfo);
		if (exercise == null) {
			throw new ExerciseNotFoundException();
		}
		return exercise;
	}

	public synchronized int getNumByKey(int key) throws ExerciseNotFoundException {
		for (int i = 0; i < getNumberOfTracks(); i++) {
			if (exerciseHistoryIndex.getExerciseInfoByNum(i).key == key) {
				return i;
			}
		}
		throw new ExerciseNotFoundException();
	}

	public synchronized Exercise getExerciseByKey(int key) throws ExerciseNotFoundException {
		return getTrackAtPosition(getNumByKey(key));
	}

	/**
	 * Gives the exercise a new key, writes its file and adds it to the index.
	 */
	@Override
	public synchronized void addTrack(Exercise exercise) {
		// A fresh info is built from the exercise, so an info it was loaded with stays untouched.
		exercise.setSavedExerciseInfo(null);
		ExerciseInfo exerciseInfo = exerciseHistoryIndex.addExercise(exercise.getExerciseInfo());
		exerciseLoaderSaver.saveExerciseToDisk(exerciseInfo.key, exercise);
		exercise.setSavedExerciseInfo(exerciseInfo);
		saveIndex();
		notifyHistoryChanged();
	}

	/**
	 * Writes an exercise already in the history back to its file and refreshes its index entry;
	 * the upload state of the entry is kept.
	 */
	public synchronized void saveChangedExerciseToDisk(Exercise exercise) {
		try {
			int position = getNumByKey(exercise.getKey());
			ExerciseInfo oldInfo = getExerciseInfo(position);
			ExerciseInfo newInfo = ExerciseInfo.createTrackInfoFromParams(exercise.getKey(),
					exercise.getStartTime(), exercise.getEndTime(), exercise.getTimeSpentExercising(),
					exercise.getDistance(), exercise.getAvgSpeed(), exercise.getCalories(),
					exercise.getExerciseType(), exercise.isManualExercise(), oldInfo.timeSent,
					oldInfo.gmtOffset);
			newInfo.setSignedExerciseUploadId(oldInfo.getSignedExerciseServerSideId());
			exerciseLoaderSaver.saveExerciseToDisk(exercise.getKey(), exercise);
			exercise.setSavedExerciseInfo(newInfo);
			exerciseHistoryIndex.updateExerciseAt(position, newInfo);
			exerciseHistoryIndex.resortIndexEntries();
			saveIndex();
			notifyTrackChanged(getNumByKey(exercise.getKey()));
		} catch (ExerciseNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds index entries for exercises whose files are not on the phone (restored from the
	 * server); each gets a new key.
	 */
	public synchronized void addExercisesInfoToIndex(List<ExerciseInfo> exerciseInfos) {
		for (ExerciseInfo exerciseInfo : exerciseInfos) {
			exerciseHistoryIndex.addExercise(exerciseInfo);
		}
		saveIndex();
		notifyHistoryChanged();
	}

	public synchronized void setTimeSentByKey(int key, long timeSent, SignedExerciseId signedExerciseId) throws ExerciseNotFoundException {
		ExerciseInfo exerciseInfo = getExerciseInfo(getNumByKey(key));
		exerciseInfo.timeSent = timeSent;
		exerciseInfo.setSignedExerciseUploadId(signedExerciseId);
		saveIndex();
	}

	@Override
	public synchronized void removeTrackAtPosition(int position) throws ExerciseNotFoundException {
		ExerciseInfo exerciseInfo = getExerciseInfo(position);
		exerciseHistoryIndex.removeExerciseAtPosition(position);
		exerciseLoaderSaver.deleteExerciseFromDisk(exerciseInfo.key);
		saveIndex();
		notifyHistoryChanged();
	}

	public synchronized void clearExerciseHistory() {
		while (getNumberOfTracks() > 0) {
			ExerciseInfo exerciseInfo = exerciseHistoryIndex.removeExerciseAtPosition(0);
			exerciseLoaderSaver.deleteExerciseFromDisk(exerciseInfo.key);
		}
		saveIndex();
		notifyHistoryChanged();
	}

	/**
	 * Exercises that started on the given day (local time), newest first.
	 */
	public List<ExerciseInfo> getExercisesForDate(Calendar day) {
		return getExercisesInRange(DateUtils.getBeginningOfDay(day), DateUtils.getEndOfDay(day), null);
	}

	public List<ExerciseInfo> getExercisesForDateWithType(Calendar day, ExerciseType exerciseType) {
		return getExercisesInRange(DateUtils.getBeginningOfDay(day), DateUtils.getEndOfDay(day), exerciseType);
	}

	/**
	 * Exercises that started from the first day through the last (both whole days), grouped by the
	 * day they started on; days come oldest first (each day's exercises newest first) and days
	 * without exercise are left out.
	 */
	public LinkedHashMap<Calendar, List<ExerciseInfo>> getExercisesForDateRange(Calendar firstDay, Calendar lastDay) {
		LinkedHashMap<Calendar, List<ExerciseInfo>> exercisesByDay = new LinkedHashMap<Calendar, List<ExerciseInfo>>();
		List<ExerciseInfo> exercisesInRange = getExercisesInRange(DateUtils.getBeginningOfDay(firstDay), DateUtils.getEndOfDay(lastDay), null);
		for (int i = exercisesInRange.size() - 1; i >= 0; i--) {
			ExerciseInfo exerciseInfo = exercisesInRange.get(i);
			Calendar day = DateUtils.getBeginningOfDay(DateUtils.getCalendarFromTimeInMillis(exerciseInfo.startTime));
			List<ExerciseInfo> exercisesOfDay = exercisesByDay.get(day);
			if (exercisesOfDay == null) {
				exercisesOfDay = new ArrayList<ExerciseInfo>();
				exercisesByDay.put(day, exercisesOfDay);
			}
			exercisesOfDay.add(0, exerciseInfo);
		}
		return exercisesByDay;
	}

	public int getMinutesExercisedForDate(Calendar day) {
		return getMinutesExercisedForDateRange(day, day);
	}

	public int getMinutesExercisedForDateRange(Calendar firstDay, Calendar lastDay) {
		long millisExercised = 0;
		for (ExerciseInfo exerciseInfo : getExercisesInRange(DateUtils.getBeginningOfDay(firstDay), DateUtils.getEndOfDay(lastDay), null)) {
			millisExercised += exerciseInfo.timeSpentExercising;
		}
		return (int) (millisExercised / TimeUtils.ONE_MINUTE_IN_MILLISECS);
	}

	private synchronized List<ExerciseInfo> getExercisesInRange(Calendar start, Calendar end, ExerciseType exerciseType) {
		List<ExerciseInfo> exercises = new ArrayList<ExerciseInfo>();
		long startMillis = start.getTimeInMillis();
		long endMillis = end.getTimeInMillis();
		for (int i = 0; i < getNumberOfTracks(); i++) {
			ExerciseInfo exerciseInfo = exerciseHistoryIndex.getExerciseInfoByNum(i);
			if (exerciseInfo.startTime >= startMillis && exerciseInfo.startTime <= endMillis
					&& (exerciseType == null || ExerciseType.isSameExerciseType(exerciseType, exerciseInfo.getExerciseType()))) {
				exercises.add(exerciseInfo);
			}
		}
		return exercises;
	}

	@Override
	public synchronized void addOnPersistentTrackHistoryChangedListener(OnPersistentTrackHistoryChangedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public synchronized void removeOnPersistentTrackHistoryChangedListener(OnPersistentTrackHistoryChangedListener listener) {
		listeners.remove(listener);
	}

	private void notifyHistoryChanged() {
		for (OnPersistentTrackHistoryChangedListener listener : new ArrayList<OnPersistentTrackHistoryChangedListener>(listeners)) {
			listener.onPersistentTrackHistoryChanged();
		}
	}

	private void notifyTrackChanged(int position) {
		for (OnPersistentTrackHistoryChangedListener listener : new ArrayList<OnPersistentTrackHistoryChangedListener>(listeners)) {
			listener.onPersistentTrackChanged(position);
		}
	}
}
