/*
 * Keeps in-memory counts of how often each food has been logged, both overall and per meal time
 * slot. Per-unit and calorie history for a food is loaded from the food entries table the first
 * time it is asked for. updateCache is the single path that changes the counts, and remove clears
 * every map for a food. Snack slots are folded into one key before any count is read or written.
 * One shared instance is built in the background by RecentlyLoggedFoodCacheLoader, and
 * requestInstance hands it to listeners once it exists.
 */
package com.solveren.android.foodlogging;

import android.content.Context;

import com.solveren.android.foodlogging.models.DisplayableFood;
import com.solveren.android.foodlogging.models.DisplayableFoodUnit;
import com.solveren.android.foodlogging.models.FoodUnitWithAmount;
import com.solveren.android.foodlogging.models.PreciseUnit;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.TimeSlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Represents a cache of recently logged foods.
 */
public class RecentlyLoggedFoodCache {

	/**
	 * Called with the shared cache once it exists, either immediately or after the background load
	 * finishes.
	 */
	public static interface FoodCacheAvailableListener {
		void onAvailable(RecentlyLoggedFoodCache instance);
	}

	/**
	 * The application context is kept because this object outlives the caller, and unit history is
	 * read through it long after construction.
	 */
	private final Context appContext;
	/**
	 * Membership set for the cache; every other map is only consulted for foods in this set.
	 */
	private final Set<UUID> foodUuids;
	/**
	 * Overall count per food, kept by updateCache as the previous total minus the replaced slot
	 * count plus the new one.
	 */
	private final Map<UUID, Integer> frequencyMap;
	/**
	 * Per-food counts keyed by folded time slot; each cached food gets an entry here as soon as it
	 * is added.
	 */
	private final Map<UUID, Map<TimeSlot, Integer>> timeslotFrequencyMap;

	/**
	 * Holds information for all the logging units associated with a logged food.
	 */
	private final Map<UUID, RecentlyLoggedFoodUnitInfo> unitInfoMap;

	/**
	 * Starts empty; RecentlyLoggedFoodCacheLoader fills it through updateCache.
	 */
	protected RecentlyLoggedFoodCache(Context context) {
		this.appContext = context.getApplicationContext();
		this.foodUuids = new HashSet<UUID>();
		this.frequencyMap = new HashMap<UUID, Integer>();
		this.timeslotFrequencyMap = new HashMap<UUID, Map<TimeSlot, Integer>>();
		this.unitInfoMap = new HashMap<UUID, RecentlyLoggedFoodUnitInfo>();
	}

	public int size() {
		return this.foodUuids.size();
	}

	public boolean isInCache(UUID foodUuid) {
		return this.foodUuids.contains(foodUuid);
	}

	public int getFrequency(UUID foodUuid) {
		// The membership check comes first because the stored value is an Integer and unboxing a
		// missing entry would throw.
		return !this.isInCache(foodUuid) ? 0 : this.frequencyMap.get(foodUuid);
	}

	public int getFrequency(UUID foodUuid, TimeSlot timeSlot) {
		int frequency = 0;
		if (this.isInCache(foodUuid)) {
			// Morning, afternoon and evening snacks all share the MORNING_SNACK count, so the slot
			// must be folded before the lookup.
			timeSlot = this.getActualTimeSlot(timeSlot);
			Map<TimeSlot, Integer> timeslotMap = this.timeslotFrequencyMap.get(foodUuid);
			// The slot map can be trusted to exist here, because updateCache creates it whenever
			// it adds a food to the set.
			if (timeslotMap.containsKey(timeSlot)) {
				frequency = timeslotMap.get(timeSlot);
			}
		}
		return frequency;
	}

	public void updateCache(UUID foodUuid, TimeSlot timeSlot, int frequency) {
		timeSlot = this.getActualTimeSlot(timeSlot);
		int oldTimeslotFrequency = this.getFrequency(foodUuid, timeSlot);
		int oldFrequency = this.getFrequency(foodUuid);
		// Only the difference in this slot changes the total. For example, a food with total 5 and
		// lunch count 2, set to lunch count 3, becomes 5 - 2 + 3 = 6.
		int newOverallFrequency = oldFrequency - oldTimeslotFrequency + frequency;
		// Dropping the food also discards its loaded unit history, which will be read again from
		// the table if the food comes back.
		if (newOverallFrequency <= 0) {
			// this item is no longer important to us at all. remove it from the cache.
			this.remove(foodUuid);

		} else {
			// update the item.
			this.foodUuids.add(foodUuid);
			this.frequencyMap.put(foodUuid, newOverallFrequency);
			Map<TimeSlot, Integer> timeslotMap = this.timeslotFrequencyMap.get(foodUuid);
			if (timeslotMap == null) {
				timeslotMap = new EnumMap<TimeSlot, Integer>(TimeSlot.class);
				this.timeslotFrequencyMap.put(foodUuid, timeslotMap);
			}
			// A slot whose count falls to zero or below is dropped, while the food stays cached
			// because other slots still keep its total positive.
			if (frequency <= 0) {
				timeslotMap.remove(timeSlot);
			} else {
				timeslotMap.put(timeSlot, frequency);
			}
		}
	}

	public void remove(UUID foodUuid) {
		this.foodUuids.remove(foodUuid);
		this.frequencyMap.remove(foodUuid);
		this.timeslotFrequencyMap.remove(foodUuid);
		this.unitInfoMap.remove(foodUuid);
	}

	/**
	 * The count is raised by one in the folded slot. Unit history, by contrast, is recorded under
	 * the time slot exactly as passed.
	 */
	public void incrementFrequency(UUID foodUuid, TimeSlot timeslot, String unitName, Integer calories) {
		int oldTimeslotFrequency = this.getFrequency(foodUuid, timeslot);
		this.updateCache(foodUuid, timeslot, oldTimeslotFrequency + 1);

		// If the history is not loaded yet, it is read from the table first and this item is then
		// added on top of it.
		if (unitName != null && this.ensureUnitInfoIsLoaded(foodUuid)) {
			RecentlyLoggedFoodUnitInfo unitInfo = this.unitInfoMap.get(foodUuid);
			unitInfo.updateWithLoggedItem(timeslot, unitName, calories);
		}
	}

	/**
	 * Reaching zero in the slot removes that slot, and reaching zero overall removes the food
	 * entirely. Unit history is left as it is.
	 */
	public void decrementFrequency(UUID foodUuid, TimeSlot timeslot) {
		int oldTimeslotFrequency = this.getFrequency(foodUuid, timeslot);
		this.updateCache(foodUuid, timeslot, oldTimeslotFrequency - 1);
	}

	/**
	 * excludedUuids must not be null. Only foods with a count in the folded slot are ranked, by
	 * that slot's count alone.
	 */
	public List<UUID> getTopItemsForTimeSlot(int limit, TimeSlot timeSlot, final Set<UUID> excludedUuids) {
		timeSlot = this.getActualTimeSlot(timeSlot);
		final Map<UUID, Integer> frequencies = new HashMap<UUID, Integer>();
		for (Map.Entry<UUID, Map<TimeSlot, Integer>> entry : this.timeslotFrequencyMap.entrySet()) {
			if (entry.getValue().containsKey(timeSlot) && !excludedUuids.contains(entry.getKey())) {
				frequencies.put(entry.getKey(), entry.getValue().get(timeSlot));
			}
		}
		return this.getLimitedUuidListFromFrequencyMap(frequencies, limit);
	}

	/**
	 * The varargs array is overwritten in place with folded slots. At least one slot must be
	 * passed, because EnumSet.copyOf rejects an empty collection that is not an EnumSet.
	 */
	public List<UUID> getTopItems(int limit, final Set<UUID> excludedUuids, TimeSlot... excludedTimeSlots) {
		for (int index = 0; index < excludedTimeSlots.length; ++index) {
			excludedTimeSlots[index] = this.getActualTimeSlot(excludedTimeSlots[index]);
		}
		Set<TimeSlot> excluded = EnumSet.copyOf(Arrays.asList(excludedTimeSlots));
		final Map<UUID, Integer> frequencies = new HashMap<UUID, Integer>();
		for (Map.Entry<UUID, Map<TimeSlot, Integer>> entry : this.timeslotFrequencyMap.entrySet()) {
			if (!excludedUuids.contains(entry.getKey())) {
				int frequency = 0;
				for (Map.Entry<TimeSlot, Integer> timeSlotEntry : entry.getValue().entrySet()) {
					if (!excluded.contains(timeSlotEntry.getKey())) {
						frequency += timeSlotEntry.getValue();
					}
				}
				// Foods whose slots are all excluded are still listed with zero, so they sort last
				// but can still fill the limit.
				frequencies.put(entry.getKey(), frequency);
			}
		}
		return this.getLimitedUuidListFromFrequencyMap(frequencies, limit);
	}

	/**
	 * Returns null for foods that are not cached. No history is loaded for them.
	 */
	public String getMostFrequentlyUsedUnitName(UUID foodUuid, TimeSlot timeSlot) {
		if (!this.ensureUnitInfoIsLoaded(foodUuid)) {
			return null;
		}

		RecentlyLoggedFoodUnitInfo unitInfo = this.unitInfoMap.get(foodUuid);
		return unitInfo.getMostFrequentlyUsedUnitName(timeSlot);
	}

	public int getUnitNameFrequency(UUID foodUuid, String unitName) {
		if (!this.ensureUnitInfoIsLoaded(foodUuid)) {
			return 0;
		}

		RecentlyLoggedFoodUnitInfo unitInfo = this.unitInfoMap.get(foodUuid);
		return unitInfo.getUnitNameFrequency(unitName);
	}

	public int getUnitNameFrequency(UUID foodUuid, String unitName, TimeSlot timeSlot) {
		if (!this.ensureUnitInfoIsLoaded(foodUuid)) {
			return 0;
		}

		RecentlyLoggedFoodUnitInfo unitInfo = this.unitInfoMap.get(foodUuid);
		return unitInfo.getUnitNameFrequency(unitName, timeSlot);
	}

	public String getMostFrequentlyUsedUnitName(UUID foodUuid) {
		if (!this.ensureUnitInfoIsLoaded(foodUuid)) {
			return null;
		}

		RecentlyLoggedFoodUnitInfo unitInfo = this.unitInfoMap.get(foodUuid);
		return unitInfo.getMostFrequentlyUsedUnitName();
	}

	public Integer getMostFrequentlyUsedCalories(UUID foodUuid, TimeSlot timeSlot, String unitName) {
		if (!this.ensureUnitInfoIsLoaded(foodUuid)) {
			return null;
		}

		RecentlyLoggedFoodUnitInfo unitInfo = this.unitInfoMap.get(foodUuid);
		return unitInfo.getMostFrequentlyUsedCalories(timeSlot, unitName);
	}

	public Integer getMostFrequentlyUsedCalories(UUID foodUuid, String unitName) {
		if (!this.ensureUnitInfoIsLoaded(foodUuid)) {
			return null;
		}

		RecentlyLoggedFoodUnitInfo unitInfo = this.unitInfoMap.get(foodUuid);
		return unitInfo.getMostFrequentlyUsedCalories(unitName);
	}

	/**
	 * Picks the unit and amount to prefill for a food, falling back to the food's default when
	 * there is no usable history.
	 */
	public FoodUnitWithAmount getMostFrequentlyUsedUnitOrDefault(DisplayableFood food) {

		String unitName = this.getMostFrequentlyUsedUnitName(food.getUuid());
		// unitName may be null here; a null key simply finds no unit info, so calories also comes
		// back null.
		Integer calories = this.getMostFrequentlyUsedCalories(food.getUuid(), unitName);

		if (unitName == null || calories == null) {
			return food.getDefaultFoodUnitWithAmount();
		}

		for (DisplayableFoodUnit easyUnit : food.getEasyUnits()) {
			if (easyUnit.getName().equals(unitName)) {
				// An easy unit is always offered with an amount of one, whatever calories were
				// logged.
				return new FoodUnitWithAmount(1.0).setEasyUnit(easyUnit);
			}
		}

		for (PreciseUnit preciseUnit : food.getPreciseUnits()) {
			if (preciseUnit.getName().equals(unitName)) {
				double amount = calories.intValue() / preciseUnit.getCalories();
				// Rounds to the nearest quarter unit. For example, an amount of 1.3 gives 5.2,
				// which rounds to 5 and then becomes 1.25.
				double nearestQuarterAmount = Math.round(amount * 4) / 4.0f;
				return new FoodUnitWithAmount(nearestQuarterAmount).setPreciseUnit(preciseUnit);
			}
		}

		return food.getDefaultFoodUnitWithAmount();
	}

	/**
	 * Returns false for foods not in the cache. For cached foods, history is loaded at most once
	 * and then kept until remove drops it.
	 */
	private boolean ensureUnitInfoIsLoaded(UUID foodUuid) {
		if (!this.isInCache(foodUuid)) {
			return false;
		}

		if (!this.unitInfoMap.containsKey(foodUuid)) {
			RecentlyLoggedFoodUnitInfo info = this.loadRecentlyLoggedFoodUnitInfo(foodUuid);
			this.unitInfoMap.put(foodUuid, info);
		}
		return true;
	}

	/**
	 * Sorts by descending count. Ties keep the hash map's key order, and the list is cut to the
	 * first limit entries.
	 */
	private List<UUID> getLimitedUuidListFromFrequencyMap(final Map<UUID, Integer> frequencies, int limit) {
		List<UUID> uuidList = new ArrayList<UUID>(frequencies.keySet());
		Collections.sort(uuidList, new Comparator<UUID>() {
			@Override
			public int compare(UUID lhs, UUID rhs) {
				return frequencies.get(rhs) - frequencies.get(lhs);
			}
		});
		if (uuidList.size() > limit) {
			uuidList = uuidList.subList(0, limit);
		}
		return uuidList;
	}

	/**
	 * Breakfast, lunch and dinner keep their own keys, every snack slot collapses onto
	 * MORNING_SNACK, and any other value throws.
	 */
	private TimeSlot getActualTimeSlot(TimeSlot timeSlot) {
		switch(timeSlot) {
			case BREAKFAST: case LUNCH: case DINNER:
				break;
			case MORNING_SNACK: case AFTERNOON_SNACK: case EVENING_SNACK:
				timeSlot = TimeSlot.MORNING_SNACK;
				break;
			default:
				throw new IllegalArgumentException("Unknown timeslot: " + timeSlot);
		}
		return timeSlot;
	}

	/**
	 * Shared cache; it is null until a loader delivers one and again after clearInstance.
	 */
	private static RecentlyLoggedFoodCache instance = null;

	public static void ensureCacheIsInitialized(Context context) {
		requestInstance(context, null);
	}

	public static void clearInstance() {
		setInstance(null);
	}

	/**
	 * Clearing first forces a fresh load from the table rather than reuse of the current instance.
	 */
	public static void clearAndEnsureCacheIsInitialized(Context context) {
		clearInstance();
		requestInstance(context, null);
	}

	protected synchronized static void setInstance(RecentlyLoggedFoodCache cache) {
		instance = cache;
	}

	/**
	 * Synchronized on the class with setInstance. A ready cache is passed to the listener
	 * immediately on the calling thread; otherwise the listener waits for the loader.
	 */
	public synchronized static void requestInstance(Context context, final FoodCacheAvailableListener listener) {
		if (instance != null) {
			if (listener != null) {
				listener.onAvailable(instance);
			}

		} else {
			RecentlyLoggedFoodCacheLoader.executeOrAttachListener(context, new RecentlyLoggedFoodCacheLoader.RecentlyLoggedFoodCacheLoaderListener() {
				@Override
				public void onDone(RecentlyLoggedFoodCache cache) {
					// The instance is stored before the listener runs, so requests made from
					// inside the listener receive it directly.
					setInstance(cache);
					if (listener != null) {
						listener.onAvailable(cache);
					}
				}
			});
		}
	}

	/**
	 * The change is applied immediately if the cache exists, or only after the background load
	 * delivers it.
	 */
	public static synchronized void asyncIncrementFrequency(Context context, final UUID uuid, final TimeSlot timeSlot, final String unitName, final Integer calories) {
		requestInstance(context, new FoodCacheAvailableListener() {
			@Override
			public void onAvailable(RecentlyLoggedFoodCache instance) {
				instance.incrementFrequency(uuid, timeSlot, unitName, calories);
			}
		});
	}

	public static synchronized void asyncDecrementFrequency(Context context, final UUID uuid, final TimeSlot timeSlot) {
		requestInstance(context, new FoodCacheAvailableListener() {
			@Override
			public void onAvailable(RecentlyLoggedFoodCache instance) {
				instance.decrementFrequency(uuid, timeSlot);
			}
		});
	}

	/**
	 * Rebuilds a food's unit history from all of its logged entries. Entries without a unit name
	 * are skipped, and calories come from each entry.
	 */
	private RecentlyLoggedFoodUnitInfo loadRecentlyLoggedFoodUnitInfo(UUID foodUuid) {
		FoodEntriesTable foodEntriesTable = FoodEntriesTable.createInstance(appContext);
		List<FoodEntry> loggedFoods = foodEntriesTable.getFoodEntriesForMasterFoodsUuid(foodUuid);
		RecentlyLoggedFoodUnitInfo info = new RecentlyLoggedFoodUnitInfo();
		for (FoodEntry entry : loggedFoods) {
			TimeSlot timeSlot = entry.getTimeSlot();
			String unitName = entry.getExtraDataValue("unitName", null);
			int calories = entry.getCaloriesForFoodEntry();
			if (!StringUtils.isEmpty(unitName)) {
				info.updateWithLoggedItem(timeSlot, unitName, calories);
			}
		}
		return info;
	}
}
