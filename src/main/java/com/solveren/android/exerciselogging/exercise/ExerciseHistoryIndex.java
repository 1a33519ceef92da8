/*
 * Keeps the summary entries of the exercise history in a list ordered by descending start time,
 * and hands out keys for new entries. Entries come from a loaded proto through init, or one at a
 * time through addExercise, and both paths use the ordered insertion in addExerciseInfo.
 * maximumKey tracks the highest key, and each new key is one above it; removing an entry never
 * lowers it. The index is saved by building a proto with one message per entry.
 */
package com.solveren.android.exerciselogging.exercise;

import com.solveren.android.exerciselogging.debug.TimingDebugUtils;
import com.solveren.android.exerciselogging.exercise.Protos.ExerciseHistoryIndexProto;
import com.solveren.android.exerciselogging.exercise.Protos.ExerciseInfoProto;
import com.lorbebex.common.android.file.DataFileAccess;
import com.lorbebex.common.android.utils.DebugUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/*
 * Keeps the ExerciseInfo entries of the exercise history and gives access to them by position.
 */
public class ExerciseHistoryIndex implements IExerciseHistoryIndex
{
	private final static String TAG = "ExerciseHistoryIndex";

	private ArrayList<ExerciseInfo> exerciseInfos; // sorted by descending startTime

	// Highest ID among existing trackIDs saved to the index.
	protected int maximumKey = -1; 	// IDs start with 0

	public ExerciseHistoryIndex()
	{
		exerciseInfos = new ArrayList<ExerciseInfo>();
	}

	public ExerciseHistoryIndex(ExerciseHistoryIndexProto exerciseHistoryIndexProto)
	{
		exerciseInfos = new ArrayList<ExerciseInfo>();
		init(exerciseHistoryIndexProto);
	}

	protected void init(ExerciseHistoryIndexProto exerciseHistoryIndexProto)
	{
		if (exerciseHistoryIndexProto != null)
		{
			// Only the entry list is cleared. When the proto lacks a maximum key, the loop below
			// takes the max over the entries' keys, starting from the current maximumKey.
			exerciseInfos.clear();
			for (int infoNum = 0; infoNum < exerciseHistoryIndexProto.getExerciseInfosCount(); infoNum++)
			{
				ExerciseInfo exerciseInfo = ExerciseInfo.createExerciseInfoFromProto(exerciseHistoryIndexProto.getExerciseInfos(infoNum));
				addExerciseInfo(exerciseInfo);
			}
			if (exerciseHistoryIndexProto.hasMaximumKey())
				maximumKey = exerciseHistoryIndexProto.getMaximumKey();
			else for (ExerciseInfo exerciseInfo : exerciseInfos)
				maximumKey = Math.max(maximumKey,exerciseInfo.key);
		}
	}

	protected int getExerciseIDForSaving()
	{
		return maximumKey + 1;
	}

	@Override
	public int getHighestCurrentKey() 
	{
		return maximumKey;
	}

	@Override
	public ExerciseInfo getExerciseInfoByNum(int num)
	{
		// Positions at or past the end return null instead of throwing.
		return (num >= exerciseInfos.size()) ? null : exerciseInfos.get(num);
	}

	@Override
	public int getNumberOfExercisesInHistory()
	{
		return exerciseInfos.size();
	}

	@Override
	public ExerciseInfo addExercise(ExerciseInfo exerciseInfo)
	{
		// The key is assigned before insertion. For example, with maximumKey 4 the new entry gets
		// 5 and maximumKey becomes 5.
		exerciseInfo.key = getExerciseIDForSaving();
		addExerciseInfo(exerciseInfo);
		maximumKey = Math.max(maximumKey,exerciseInfo.key);
		return exerciseInfo;
	}

	private void addExerciseInfo(ExerciseInfo exerciseInfo)
	{
		// Find position for insertion, keeping descending startTime order
		int position = 0;
		// The scan skips only strictly later start times, so a new entry lands before existing
		// entries with an equal start time. For example, inserting 20 into [30, 20, 10] gives
		// position 1.
		while (position < exerciseInfos.size() && exerciseInfo.startTime < exerciseInfos.get(position).startTime)
			position++;

		exerciseInfos.add(position, exerciseInfo);
	}


	@Override
	public  ExerciseInfo removeExerciseAtPosition(int position)
	{
		ExerciseInfo exerciseInfoToRemove;
		// An out-of-range position triggers a debug assertion and returns null without changing
		// the list or maximumKey.
		if (position >= exerciseInfos.size())
		{
			DebugUtils.assertError();
			exerciseInfoToRemove = null;
		}
		else
		{
			exerciseInfoToRemove = exerciseInfos.remove(position);
		}
		return exerciseInfoToRemove;
	}

	@Override
	public boolean loadFromProtoFile(DataFileAccess dataFileAccess,String fileName)
	{
		FileInputStream reader = dataFileAccess.openForReading(fileName);
		if (reader != null)
		{
			try {
				TimingDebugUtils.debugLogElapsedTimeSinceStart(TAG, "Loading start time: ");
				// init runs only after a successful parse, so a failed read leaves the index
				// unchanged and returns false.
				init(ExerciseHistoryIndexProto.parseFrom(reader));
				TimingDebugUtils.debugLogElapsedTimeSinceStart(TAG, "Loading end time: ");
				reader.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}


	@Override
	public boolean saveToProtoFile(DataFileAccess dataFileAccess,String fileName)
	{
		return dataFileAccess.writeProtoBufferToFileSafely(buildProto(),fileName);
	}

	private ExerciseHistoryIndexProto buildProto()
	{
		ExerciseHistoryIndexProto.Builder exerciseHistoryIndexProto = ExerciseHistoryIndexProto.newBuilder();
		Iterator<ExerciseInfo> exerciseInfoIterator = exerciseInfos.iterator();
		while (exerciseInfoIterator.hasNext())
		{
			ExerciseInfoProto.Builder exerciseInfoProtoBuilder = ExerciseInfoProto.newBuilder();
			exerciseInfoIterator.next().fillExerciseInfo(exerciseInfoProtoBuilder);
			exerciseHistoryIndexProto.addExerciseInfos(exerciseInfoProtoBuilder.build());
		}
		return exerciseHistoryIndexProto.build();
	}

	@Override
	public void updateExerciseAt(int position, ExerciseInfo exerciseInfo)
	{
		// The entry is replaced in place without re-sorting; call resortIndexEntries if its start
		// time changed. Out-of-range positions are ignored.
		if (position < exerciseInfos.size())
			exerciseInfos.set(position, exerciseInfo);
	}

	@Override
	public long getTimeSent(int position)
	{
		long timeSent = 0;
		// Positions past the end report 0, the same value as the default.
		if (position >= exerciseInfos.size())
			timeSent = 0;
		else
		{
			ExerciseInfo exerciseInfo = exerciseInfos.get(position);
			timeSent = exerciseInfo.timeSent;
		}
		return timeSent;
	}

	@Override
	public void resortIndexEntries()
	{
		Collections.sort(exerciseInfos, new ExerciseInfoStartTimeComparator());
	}

	private static class ExerciseInfoStartTimeComparator implements Comparator<ExerciseInfo>
	{
		@Override
		public int compare(ExerciseInfo lhs, ExerciseInfo rhs)
		{
			// Arguments are swapped to sort by descending start time; ties go by ascending key,
			// which may reorder equal-time entries that insertion placed newest-first.
			int out = Long.valueOf(rhs.getStartTime()).compareTo(Long.valueOf(lhs.getStartTime()));
			if (out == 0)
			{
				out = lhs.key - rhs.key;
			}

			return out;
		}
	}
}
