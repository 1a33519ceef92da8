/*
 * Builds a newest-first list of days that have any exercise, logged food, non-zero task score or
 * weigh-in, for a history screen. loadExerciseAndFoodData must run first: it records a
 * change-count snapshot, opens the food and task tables, merges the four sources into one day map
 * keyed by Calendar, sorts it, fills food and score details for the first days, and may prepend a
 * summary day. getHistoryDay fills the same details lazily for later days. isHistoryOutOfDate
 * compares the stored snapshot with the current storage counters to tell when a reload is needed.
 */
package com.lorbebex.noom.history;

import android.content.Context;

import com.solveren.android.datastore.DataStore;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseNotFoundException;
import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.TimeUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistoryFeed {
	/**
	 * Cap on how many leading days get food and score details during load; with 8 days all 8 load,
	 * with 50 only the first 20.
	 */
	private static final int NUMBER_OF_DAYS_TO_PRELOAD = 20;
		
	/**
	 * Newest first after load; index 0 holds the summary day when one was created, which shifts
	 * every real day by one.
	 */
	public List<HistoryDay> days;
	private FoodEntriesTable foodEntriesTable;
	/**
	 * Set only by loadExerciseAndFoodData, so isHistoryOutOfDate needs a load to have run first.
	 */
	public HistoryFeedChangeCounter currentlyLoadedDataChangeCount;
	private TasksTable tasksTable;
	private final Context appContext;
	
	public HistoryFeed(Context appContext) {
		this.appContext = appContext;
	}

	public HistoryFeed loadExerciseAndFoodData() {
		// The snapshot is taken before any reads, so a change that lands mid-load still makes
		// isHistoryOutOfDate return true afterwards.
		this.currentlyLoadedDataChangeCount = HistoryFeedChangeCounter.createForCurrentStorageState();
		// Both tables must be assigned before the add steps below, which read from them.
		this.foodEntriesTable = new FoodEntriesTable(appContext);
		this.tasksTable = TasksTable.getInstance(appContext);

		// Keys merge only when Calendar.equals holds, so every source has to yield equal Calendars
		// for the same day or that day appears twice.
		Map<Calendar, HistoryDay> activeDays = new HashMap<Calendar, HistoryDay>();
		
		addDaysWhereExercisesHappened(activeDays);
		addDaysWhereFoodWasLogged(activeDays);
		addDaysWithNonZeroNoomScore(activeDays);
		addDaysWithWeighIns(activeDays);

		days = convertToReverseSortedList(activeDays);
		
		// Preloading runs before the summary is prepended, so it covers the first real days, not
		// the summary.
		preloadSomeDays( days );
		maybeCreateExerciseSummary(days);
		
		return this;
	}

	private void preloadSomeDays(List<HistoryDay> days) {
		int numberOfDaysToGet = Math.min(days.size(), NUMBER_OF_DAYS_TO_PRELOAD);
		
		for (int i = 0; i < numberOfDaysToGet; i++) {
			HistoryDay historyDay = days.get(i);
			maybeLoadFoodDataForDay(historyDay);
		}
		
		for (int i = 0; i < numberOfDaysToGet; i++) {
			HistoryDay historyDay = days.get(i);
			maybeLoadNoomScoreForDay(historyDay);
		}
	}
		
	public int getSize() {
		return days.size();
	}

	/**
	 * Fills food and score details for this day on first access if its flags say they exist; later
	 * calls find them set and skip the query.
	 */
	public HistoryDay getHistoryDay(int index) {
		HistoryDay historyDay = days.get(index);
		maybeLoadFoodDataForDay(historyDay);
		maybeLoadNoomScoreForDay(historyDay);
		return historyDay;
	}
	
	private void maybeLoadFoodDataForDay(HistoryDay historyDay) {
		// A day gets food data only if a meal was flagged during load; if getFoodDay returns null,
		// the day is queried again on its next access.
		if (historyDay.hasALoggedMeal() && historyDay.getFoodInfo() == null) {
			historyDay.setFoodInfo(foodEntriesTable.getFoodDay(historyDay.getCalendar()));
		}
	}

	public boolean isHistoryOutOfDate() {
		return !this.currentlyLoadedDataChangeCount.equals(HistoryFeedChangeCounter.createForCurrentStorageState());
	}

	/**
	 * Keeps one HistoryDay per date so that several sources can add to the same day.
	 */
	private static HistoryDay getOrCreateDay(Calendar date, Map<Calendar, HistoryDay> activeDays) {
		HistoryDay thisDay = activeDays.get(date);
		if (thisDay == null) {
			thisDay = new HistoryDay(date);
			activeDays.put(date, thisDay);
		}
		return thisDay;
	}
	
	private void addDaysWhereExercisesHappened(Map<Calendar, HistoryDay> activeDays ) {
		ExerciseHistoryManager exerciseHistoryManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(appContext );
		int numOfTracks = exerciseHistoryManager.getNumberOfTracks();
		
        // Walks tracks from the highest index down; the first track that cannot be loaded is
        // reported and the break ends the loop, so tracks with lower indexes are not added.
        for (int i = numOfTracks-1; i >= 0; --i)
        {
        	ExerciseInfo exerciseInfo;
			try {
				exerciseInfo = exerciseHistoryManager.getExerciseInfo(i);
				Calendar day = TimeUtils.getBeginningOfDay(exerciseInfo.getStartTime());
				getOrCreateDay(day, activeDays).addExerciseInfo(exerciseInfo);
			} catch (ExerciseNotFoundException e) {
				DebugUtils.assertError( "could not load exercise: i" + i );
				e.printStackTrace();
				break;
			}
        }
	}
		
	private void addDaysWhereFoodWasLogged(Map<Calendar, HistoryDay> activeDays ) {
        final List<Calendar> allFoodDays = foodEntriesTable.getAllActiveFoodDayDates();
        // Yesterday and the day before are always added, so those two days appear in the feed
        // flagged as having a meal even with nothing logged.
        addTwoRecentFoodDays(allFoodDays);
        
        Iterator<Calendar> foodDayIterator = allFoodDays.iterator();
        
        while (foodDayIterator.hasNext())
        {
        	Calendar day = foodDayIterator.next();
        	HistoryDay historyDay = getOrCreateDay(day, activeDays);
        	historyDay.setHasALoggedMeal();
        }
	}

	private void addDaysWithWeighIns(Map<Calendar, HistoryDay> activeDays) {
		DataStore dataStore = DataStore.getInstance( appContext );
		
		final List<WeighInAction> weighInActions = dataStore.actions().queries().getAllOfType(WeighInAction.class);
		Iterator<WeighInAction> iterator = weighInActions.iterator();
		while(iterator.hasNext()) {
			WeighInAction weighInAction = iterator.next();
			// The weigh-in date becomes a Calendar so it keys into the same map as the other
			// sources.
			Calendar day = DateUtils.getCalendarFromLocalDate(weighInAction.getDate());
        	HistoryDay historyDay = getOrCreateDay(day, activeDays);
        	historyDay.setWeighInAction(weighInAction);
		}
	}
    
	/**
	 * Appends to the caller's list; a date already in it resolves to the same day in
	 * getOrCreateDay only if the Calendars are equal.
	 */
	private void addTwoRecentFoodDays(final List<Calendar> allFoodDays) {
		Calendar yesterday = Calendar.getInstance();
		DateUtils.setToBeginningOfDay( yesterday );
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		allFoodDays.add(yesterday);
		
		Calendar theDayBeforeYesterday = Calendar.getInstance();
		DateUtils.setToBeginningOfDay( theDayBeforeYesterday );
		theDayBeforeYesterday.add(Calendar.DAY_OF_YEAR, -2);
		allFoodDays.add(theDayBeforeYesterday);
	}
	
	/**
	 * Totals exercise per type over two inclusive windows ending today, and prepends a summary day
	 * with both sets of totals if anything fell in the thirty-day window.
	 */
	private void maybeCreateExerciseSummary(List<HistoryDay> historyDays){
		Calendar now = Calendar.getInstance();
		DateUtils.setToBeginningOfDay(now);
		
		Calendar sevenDay = Calendar.getInstance();
		sevenDay.setTimeInMillis(now.getTimeInMillis());
		// Minus 6 gives seven calendar days counting today; minus 29 below gives thirty.
		sevenDay.add(Calendar.DATE, -6);
		
		Calendar thirtyDay = Calendar.getInstance();
		thirtyDay.setTimeInMillis(now.getTimeInMillis());
		thirtyDay.add(Calendar.DATE, -29);
		
		final Map<Integer, ExerciseInfo>sevenDayMap = new HashMap<Integer, ExerciseInfo>();
		final Map<Integer, ExerciseInfo>thirtyDayMap = new HashMap<Integer, ExerciseInfo>();

		for (HistoryDay day : historyDays){
			for(ExerciseInfo exerciseInfo : day.getExercises()){
				maybeAppendExerciseToMap(exerciseInfo, sevenDayMap, now, sevenDay);
				maybeAppendExerciseToMap(exerciseInfo, thirtyDayMap, now, thirtyDay);
			}
		}
		
		// The seven-day window lies inside the thirty-day one, so an empty thirty-day map means
		// there is nothing to summarize.
		if(!thirtyDayMap.isEmpty()){
			HistoryDay summary = new HistoryDay(now);
			summary.setIsSummaryDay(true);
			
			// Thirty-day totals go in before seven-day ones, each tagged with its summary key
			// (-200 or -100) to tell them apart.
			addExerciseInfoWithKey(summary, thirtyDayMap.values(), HistorySummaryType.LAST_THIRTY_DAYS);
			addExerciseInfoWithKey(summary, sevenDayMap.values(), HistorySummaryType.LAST_SEVEN_DAYS);
			
			historyDays.add(0, summary);
		}
	}
	
	private void addExerciseInfoWithKey(HistoryDay day, Collection<ExerciseInfo> list, HistorySummaryType type){
		for(ExerciseInfo info : list){
			// These objects are the totals built in maybeAppendExerciseToMap, not the logged
			// exercises.
			info.key = type.getExerciseInfoKey();
			day.addExerciseInfo(info);
		}
	}
	
	private void maybeAppendExerciseToMap(ExerciseInfo exerciseInfo,  Map<Integer, ExerciseInfo>map, Calendar maxDate, Calendar minDate){
		Calendar exerciseDay = TimeUtils.getBeginningOfDay(exerciseInfo.getStartTime());
		
		// Both bounds are inclusive and compared on the start-of-day value, so an exercise on the
		// window's first day or today counts.
		if (!exerciseDay.before( minDate ) && !exerciseDay.after( maxDate )){
			// Totals are grouped by this int, so exercise types that share it merge into one
			// total.
			int uniqueIdForExerciseType = ExerciseStrings.get(exerciseInfo.getExerciseType()).name;
			if(!map.containsKey(uniqueIdForExerciseType)){
				// The first exercise of a group seeds a zero-valued entry of that type, which the
				// lines below add into.
				ExerciseInfo summaryInfo = ExerciseInfo.createTrackInfoFromParams(-1, 0l, 0l, 0l, 0d, 0d, 0d, exerciseInfo.getExerciseType(), false, 0l, 0);
				map.put(uniqueIdForExerciseType, summaryInfo);
			}
			
			ExerciseInfo summaryInfo = map.get(uniqueIdForExerciseType);
			// A time of 1200 and one of 1800 for the same group sum to 3000; distance and calories
			// add the same way.
			summaryInfo.timeSpentExercising += exerciseInfo.timeSpentExercising;
			summaryInfo.setDistance(summaryInfo.getDistance() + exerciseInfo.getDistance());
			summaryInfo.setCalories(summaryInfo.getCalories() + exerciseInfo.getCalories());
		}
	}
	
	private static List<HistoryDay> convertToReverseSortedList(Map<Calendar, HistoryDay> activeDays) {
		List<HistoryDay> activeDaysList = new ArrayList<HistoryDay>(activeDays.values());

		Collections.sort(activeDaysList, new HistoryDay.ReverseDateComparator());
		return activeDaysList;
	}

	private void addDaysWithNonZeroNoomScore(Map<Calendar, HistoryDay> activeDays) {
		// These days are only flagged here; score and goal counts are read later when the day is
		// loaded.
		List<Calendar> days = tasksTable.getDaysWithNonZeroScore();
		
		Iterator<Calendar> dayIterator = days.iterator();
		
        while (dayIterator.hasNext())
        {
        	Calendar day = dayIterator.next();
        	HistoryDay historyDay = getOrCreateDay(day, activeDays);
        	historyDay.setHasNonZeroNoomScore(true);
        }
	}
	
	private void maybeLoadNoomScoreForDay(HistoryDay historyDay) {
		if (historyDay.getHasNonZeroNoomScore() && historyDay.getNoomScore() == null)
        {
        	DailyTasks tasks = tasksTable.getTasksForDay(historyDay.getCalendar());
            // A null result leaves the score unset, so the day is queried again on its next
            // access.
            if (tasks != null)
            {
            	// The total is scaled by 100 and truncated, so 0.857 gives 85.
            	historyDay.setNoomScore(Float.valueOf(100*tasks.getTotalScore()).intValue());
            	historyDay.setNumberOfGoals(tasks.getTaskCount());
            	int completed = 0;
            	
            	for(TaskDecorator task : tasks.getAllTasks()){
            		// A goal counts as completed at 0.6 or more; scores 0.5, 0.6 and 1.0 give 2
            		// completed.
            		if(task.getScore() >= .6f){
            			completed++;
            		}
            	}
            	historyDay.setGoalsCompleted(completed);
    		}
        }
		
	}
	
}
