/*
 * Builds a RecentlyLoggedFoodCache on a background task from per-food, per-slot counts read from
 * FoodEntriesTable. A lock-guarded static reference keeps a single loader running at a time:
 * callers arriving during a load attach their listener to it instead of starting another. When the
 * task finishes, the reference is cleared and the cache is delivered to the listener. A timing
 * event is also sent.
 */
package com.solveren.android.foodlogging;

import android.content.Context;

import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noomserver.shared.LoggingPriority;

import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class RecentlyLoggedFoodCacheLoader extends NoomAsyncTask<Void, Void, RecentlyLoggedFoodCache> {

	/**
	 * Passed to the table query that supplies the recent per-slot counts.
	 */
	private static final int MAX_CACHE_SIZE = 500;

	/**
	 * The loader currently running, or null once it has finished; it is only read or written while
	 * holding EXISTING_LOADER_LOCK.
	 */
	private static RecentlyLoggedFoodCacheLoader EXISTING_LOADER = null;
	private static final ReentrantLock EXISTING_LOADER_LOCK = new ReentrantLock();

	public static interface RecentlyLoggedFoodCacheLoaderListener {
		void onDone(RecentlyLoggedFoodCache cache);
	}

	private Context context;
	/**
	 * A single listener slot, so a newer listener replaces an earlier one.
	 */
	private RecentlyLoggedFoodCacheLoaderListener listener;

	private RecentlyLoggedFoodCacheLoader(Context context, RecentlyLoggedFoodCacheLoaderListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Replaces rather than adds, so only the most recently attached listener receives the cache.
	 */
	public void setListener(RecentlyLoggedFoodCacheLoaderListener listener) {
		this.listener = listener;
	}

	/**
	 * Checking and creating under one lock keeps two callers from starting separate loads.
	 */
	public static void executeOrAttachListener(Context context, RecentlyLoggedFoodCacheLoaderListener listener) {
		EXISTING_LOADER_LOCK.lock();
		try {
			if (EXISTING_LOADER != null) {
				EXISTING_LOADER.setListener(listener);
			} else {
				EXISTING_LOADER = new RecentlyLoggedFoodCacheLoader(context, listener);
				EXISTING_LOADER.executeInParallel();
			}
		} finally {
			EXISTING_LOADER_LOCK.unlock();
		}
	}

	@Override
	protected RecentlyLoggedFoodCache performInBackground(Void... params) {
		long startTimeInMillis = Calendar.getInstance().getTimeInMillis();
		RecentlyLoggedFoodCache cache = new RecentlyLoggedFoodCache(context);
		FoodEntriesTable foodEntriesTable = new FoodEntriesTable(context);
		// Each slot count is fed through updateCache, which folds snack slots and builds the
		// overall totals as it goes.
		Map<UUID, Map<TimeSlot, Integer>> frequencyMap = foodEntriesTable.getRecentlyLoggedFoodFrequencies(MAX_CACHE_SIZE);
		for (Map.Entry<UUID, Map<TimeSlot, Integer>> entry : frequencyMap.entrySet()) {
			for (Map.Entry<TimeSlot, Integer> timeSlotEntry : entry.getValue().entrySet()) {
				cache.updateCache(entry.getKey(), timeSlotEntry.getKey(), timeSlotEntry.getValue());
			}
		}

		// The elapsed time covers only the query and the cache build, and is sent with the total
		// entry count.
		long unpackTimeMillis = Calendar.getInstance().getTimeInMillis() - startTimeInMillis;
		int numberOfFoodEntries = foodEntriesTable.getNumberOfFoodEntries();


		//send an event for this
		CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.RECENT_FOOD_CACHE_READY)
			.withInfoComponent("time", Long.toString(unpackTimeMillis))
			.withInfoComponent("entries", Integer.toString(numberOfFoodEntries))
			.withPriority(LoggingPriority.FIVE_PERCENT)
			.send();

		return cache;
	}

	@Override
	protected void onPostExecute(RecentlyLoggedFoodCache cache) {
		// The reference is cleared before notifying, so any later request starts a new load
		// instead of attaching to this finished one.
		EXISTING_LOADER_LOCK.lock();
		try {
			EXISTING_LOADER = null;
		} finally {
			EXISTING_LOADER_LOCK.unlock();
		}

		// A null cache is not delivered, which leaves the shared instance unset.
		if (this.listener != null && cache != null) {
			this.listener.onDone(cache);
		}
		super.onPostExecute(cache);
	}
}
