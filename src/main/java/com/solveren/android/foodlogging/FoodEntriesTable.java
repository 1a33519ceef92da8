package com.solveren.android.foodlogging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.android.common.sqlite.SQLiteUtils;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.userprofiles.CalorieBudgetUtils;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.FoodAmount;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.caloriebudget.UserProfile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replicated table of the logged food entries, one row per entry. Each row carries the day it was
 * eaten on ("yyyy-MM-dd 00:00:00") and its time slot as the TimeSlot ordinal.
 */
public class FoodEntriesTable implements IReplicatedTable<JSONObject> {

	public static final String TABLE_NAME = "FoodEntries";

	/**
	 * Shared by all instances and bumped on every insert, update and delete, so readers can tell
	 * the table changed by comparing two values.
	 */
	private static int changeCounter = 0;

	private static final String SELECT_FOOD_ENTRY_TEMPLATE = "SELECT id, uuid, time, dateConsumed, timeSlot, foodType, amount, "
			+ "foodCategoryCode, matchedSearchTerm, calories, servings, masterFoodUuid, customFoodUuid, extraDataJson FROM " + TABLE_NAME;

	/**
	 * Holds the columns of the first schema (time, foodType, amount) and every column the upgrades
	 * in DatabaseUpgradeUtils add.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
			+ "id INTEGER PRIMARY KEY ASC AUTOINCREMENT, "
			+ " uuid BLOB, "
			+ " time DATETIME DEFAULT CURRENT_TIMESTAMP, "
			+ " foodType STRING, "
			+ " amount STRING, "
			+ " dateConsumed DATE, "
			+ " timeSlot INTEGER, "
			+ " generationUpdated INTEGER, "
			+ " foodCategoryCode STRING NULL, "
			+ " matchedSearchTerm STRING NULL, "
			+ " calories INTEGER NULL DEFAULT NULL, "
			+ " servings DECIMAL(8, 4) NULL DEFAULT NULL, "
			+ " masterFoodUuid BLOB NULL DEFAULT NULL, "
			+ " customFoodUuid BLOB NULL DEFAULT NULL, "
			+ " extraDataJson BLOB NULL DEFAULT NULL"
			+ ") ";

	private final Context appContext;
	private final CalorificDatabase database;

	public FoodEntriesTable(Context context) {
		this.appContext = context.getApplicationContext();
		this.database = CalorificDatabase.getInstance(appContext);
	}

	public static FoodEntriesTable createInstance(Context context) {
		return new FoodEntriesTable(context);
	}

	public static void createDatabaseTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
		addIndexes(db);
	}

	/**
	 * IF NOT EXISTS lets this run on a table that already has the indexes.
	 */
	public static void addIndexes(SQLiteDatabase db) {
		db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_dateConsumed ON " + TABLE_NAME + "(dateConsumed, timeSlot)");
		db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_masterFoodUuid ON " + TABLE_NAME + "(masterFoodUuid)");
		db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE_NAME + "_customFoodUuid ON " + TABLE_NAME + "(customFoodUuid)");
	}

	public static synchronized int getChangeCounter() {
		return changeCounter;
	}

	private static synchronized void incrementChangeCounter() {
		changeCounter++;
	}

	public static FoodDay getTodaysFoodDay(Context context) {
		return new FoodEntriesTable(context).getFoodDay(Calendar.getInstance());
	}

	//  =============================================================================================
	//  Writing
	//  =============================================================================================

	/**
	 * Inserts the entry as a local change. Its row id and uuid are set from the new row.
	 */
	public void saveFoodEntryToDatabase(FoodEntry foodEntry) {
		insertFoodEntry(foodEntry, false);
	}

	private void insertFoodEntry(FoodEntry foodEntry, boolean isDownloadedFromServer) {
		ContentValues values = getContentValues(foodEntry);
		// Sets the uuid, making a new one for a new entry, and the id of an existing row with that
		// uuid, so replace() then overwrites that row.
		database.fillReplicationColumnValues(values, foodEntry.getUuid(), TABLE_NAME, isDownloadedFromServer);
		long rowId = database.getWritableDatabase().replace(TABLE_NAME, "", values);
		foodEntry.setRowId(rowId);
		foodEntry.setUuid(UuidUtils.uuidFromBytes(values.getAsByteArray("uuid")));
		incrementChangeCounter();
	}

	/**
	 * Writes the entry's values over its row, found by row id.
	 */
	public void updateFoodEntry(FoodEntry foodEntry) {
		ContentValues values = getContentValues(foodEntry);
		database.fillReplicationColumnValues(values, foodEntry.getUuid(), TABLE_NAME, false);
		values.remove("id");
		database.getWritableDatabase().update(TABLE_NAME, values, "id = ?", new String[] { Long.toString(foodEntry.getRowId()) });
		foodEntry.setUuid(UuidUtils.uuidFromBytes(values.getAsByteArray("uuid")));
		incrementChangeCounter();
	}

	public void eraseEntry(FoodEntry foodEntry) {
		database.getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[] { Long.toString(foodEntry.getRowId()) });
		incrementChangeCounter();
	}

	public void eraseAllEntries() {
		database.getWritableDatabase().delete(TABLE_NAME, null, null);
		incrementChangeCounter();
	}

	private ContentValues getContentValues(FoodEntry foodEntry) {
		ContentValues values = new ContentValues(16);
		Calendar timeInserted = foodEntry.getTimeInserted() == null ? Calendar.getInstance() : foodEntry.getTimeInserted();
		values.put("time", SqlDateUtils.getSQLDateTimeString(timeInserted));
		if (foodEntry.getDateConsumed() != null) {
			values.put("dateConsumed", getDateConsumedString(foodEntry.getDateConsumed()));
		}
		if (foodEntry.getTimeSlot() != null) {
			values.put("timeSlot", foodEntry.getTimeSlot().ordinal());
		}
		values.put("foodType", foodEntry.getFoodType() == null ? null : foodEntry.getFoodType().name());
		values.put("amount", foodEntry.getAmount() == null ? null : foodEntry.getAmount().name());
		values.put("foodCategoryCode", foodEntry.getFoodCategoryCode());
		values.put("matchedSearchTerm", foodEntry.getMatchedSearchTerm());
		values.put("calories", foodEntry.getCalories());
		values.put("servings", foodEntry.getServings());
		values.put("masterFoodUuid", UuidUtils.nullSafeEncodeToByteArray(foodEntry.getMasterFoodUuid()));
		values.put("customFoodUuid", UuidUtils.nullSafeEncodeToByteArray(foodEntry.getCustomFoodUuid()));
		values.put("extraDataJson", foodEntry.getExtraDataJson());
		return values;
	}

	/**
	 * The day's start in the form the time slot upgrade wrote: date(time) || " 00:00:00".
	 */
	private static String getDateConsumedString(Calendar date) {
		return SqlDateUtils.getSQLDateTimeString(DateUtils.getBeginningOfDay(date));
	}

	//  =============================================================================================
	//  Reading entries
	//  =============================================================================================

	/**
	 * Returns null when no row has this id.
	 */
	public FoodEntry getFoodEntry(long rowId) {
		List<FoodEntry> entries = queryFoodEntries(" WHERE id = ?", new String[] { Long.toString(rowId) });
		return entries.isEmpty() ? null : entries.get(0);
	}

	/**
	 * Entries logged under any of the custom food uuids, oldest first.
	 */
	public List<FoodEntry> getCustomFoods(Collection<UUID> customFoodUuids) {
		if (customFoodUuids.isEmpty()) {
			return new ArrayList<FoodEntry>();
		}
		String where = " WHERE hex(customFoodUuid) IN (" + SQLiteUtils.createPlaceholderStringForInClause(customFoodUuids.size()) + ")"
				+ " ORDER BY id ASC";
		return queryFoodEntries(where, getUuidHexSelectionArgs(customFoodUuids));
	}

	/**
	 * Entries logged from this master food (or recipe), oldest first.
	 */
	public List<FoodEntry> getFoodEntriesForMasterFoodsUuid(UUID masterFoodUuid) {
		String where = " WHERE hex(masterFoodUuid) = ? ORDER BY id ASC";
		return queryFoodEntries(where, new String[] { UuidUtils.toShortHex(masterFoodUuid) });
	}

	/**
	 * Blob columns cannot be bound as strings, so uuids are compared through hex() in upper case.
	 */
	private static String[] getUuidHexSelectionArgs(Collection<UUID> uuids) {
		String[] args = new String[uuids.size()];
		int i = 0;
		for (UUID uuid : uuids) {
			args[i++] = UuidUtils.toShortHex(uuid);
		}
		return args;
	}

	private List<FoodEntry> queryFoodEntries(String whereAndOrderBy, String[] selectionArgs) {
		Cursor cursor = database.getReadableDatabase().rawQuery(SELECT_FOOD_ENTRY_TEMPLATE + whereAndOrderBy, selectionArgs);
		List<FoodEntry> entries = new ArrayList<FoodEntry>(cursor.getCount());
		while (cursor.moveToNext()) {
			entries.add(createFoodEntryFromRow(cursor));
		}
		cursor.close();
		return entries;
	}

	/**
	 * Columns are read by name, so the query must select every column of
	 * SELECT_FOOD_ENTRY_TEMPLATE.
	 */
	private FoodEntry createFoodEntryFromRow(Cursor c) {
		Calendar timeInserted = SqlDateUtils.getLocalDateFromString(c.getString(c.getColumnIndex("time")));
		Calendar dateConsumed = SqlDateUtils.getLocalDateFromString(c.getString(c.getColumnIndex("dateConsumed")));
		int timeSlotIndex = c.getColumnIndex("timeSlot");
		TimeSlot timeSlot = c.isNull(timeSlotIndex) ? null : TimeSlot.values()[c.getInt(timeSlotIndex)];
		FoodType foodType = FoodType.safeValueOf(c.getString(c.getColumnIndex("foodType")));
		String amountName = c.getString(c.getColumnIndex("amount"));
		FoodAmount amount = amountName == null ? null : FoodAmount.valueOf(amountName);
		int caloriesIndex = c.getColumnIndex("calories");
		Integer calories = c.isNull(caloriesIndex) ? null : c.getInt(caloriesIndex);
		int servingsIndex = c.getColumnIndex("servings");
		Double servings = c.isNull(servingsIndex) ? null : c.getDouble(servingsIndex);
		UUID masterFoodUuid = getUuidOrNull(c, "masterFoodUuid");
		UUID customFoodUuid = getUuidOrNull(c, "customFoodUuid");

		FoodEntry foodEntry = FoodEntry.getFoodEntry(timeInserted, dateConsumed, timeSlot, foodType, amount,
				c.getString(c.getColumnIndex("foodCategoryCode")),
				c.getString(c.getColumnIndex("matchedSearchTerm")),
				calories, servings, masterFoodUuid, customFoodUuid,
				c.getString(c.getColumnIndex("extraDataJson")));
		foodEntry.setRowId(c.getLong(c.getColumnIndex("id")));
		foodEntry.setUuid(getUuidOrNull(c, "uuid"));
		return foodEntry;
	}

	private static UUID getUuidOrNull(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndex(columnName);
		return c.isNull(columnIndex) ? null : UuidUtils.uuidFromBytes(c.getBlob(columnIndex));
	}

	public int getNumberOfFoodEntries() {
		return (int) DatabaseUtils.queryNumEntries(database.getReadableDatabase(), TABLE_NAME);
	}

	//  =============================================================================================
	//  Reading days
	//  =============================================================================================

	/**
	 * The day's entries, with the calorie budget and water goal in effect on that day. A day with
	 * nothing logged gives an empty FoodDay, never null.
	 */
	public FoodDay getFoodDay(Calendar date) {
		FoodDay foodDay = new FoodDay(date, CalorieBudgetUtils.getCalorieBudgetForDate(appContext, date),
				new UserProfileTable(appContext).getWaterGoalForDate(date));
		for (FoodEntry foodEntry : queryFoodEntries(" WHERE dateConsumed = ? ORDER BY id ASC", new String[] { getDateConsumedString(date) })) {
			foodDay.addFoodEntry(foodEntry);
		}
		return foodDay;
	}

	/**
	 * Every day with at least one entry. The budget and water goal are those of the profile in
	 * effect on each day, read without updating any profile.
	 */
	public List<FoodDay> getAllFoodDays(boolean newestFirst) {
		String order = newestFirst ? "DESC" : "ASC";
		List<FoodEntry> entries = queryFoodEntries(" WHERE dateConsumed IS NOT NULL ORDER BY dateConsumed " + order + ", id ASC", null);
		UserProfileTable userProfileTable = new UserProfileTable(appContext);
		List<FoodDay> foodDays = new ArrayList<FoodDay>();
		FoodDay foodDay = null;
		for (FoodEntry foodEntry : entries) {
			if (foodDay == null || !DateUtils.isSameDay(foodDay.getDate(), foodEntry.getDateConsumed())) {
				UserProfile profile = userProfileTable.getProfileForDayOrFirstPrior(foodEntry.getDateConsumed());
				if (profile == null) {
					profile = UserProfile.DEFAULT_PROFILE;
				}
				foodDay = new FoodDay(foodEntry.getDateConsumed(), profile.getCalorieBudget(), profile.getWaterGoal());
				foodDays.add(foodDay);
			}
			foodDay.addFoodEntry(foodEntry);
		}
		return foodDays;
	}

	/**
	 * Days with at least one entry, newest first. The list is a new mutable one.
	 */
	public List<Calendar> getAllActiveFoodDayDates() {
		String sql = "SELECT DISTINCT dateConsumed FROM " + TABLE_NAME + " WHERE dateConsumed IS NOT NULL ORDER BY dateConsumed DESC";
		Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
		List<Calendar> dates = new ArrayList<Calendar>(cursor.getCount());
		while (cursor.moveToNext()) {
			dates.add(DateUtils.getBeginningOfDay(SqlDateUtils.getLocalDateFromString(cursor.getString(0))));
		}
		cursor.close();
		return dates;
	}

	/**
	 * Returns null when nothing was ever logged.
	 */
	public Calendar getLatestFoodEntryDay() {
		String sql = "SELECT MAX(dateConsumed) FROM " + TABLE_NAME;
		Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
		Calendar latestDay = null;
		if (cursor.moveToNext() && !cursor.isNull(0)) {
			latestDay = SqlDateUtils.getLocalDateFromString(cursor.getString(0));
		}
		cursor.close();
		return latestDay;
	}

	/**
	 * Counts the main meals (not snacks) logged or skipped on any day from the given day on.
	 */
	public int getMainMealCountSince(Calendar date) {
		String sql = "SELECT COUNT(DISTINCT dateConsumed || '/' || timeSlot) FROM " + TABLE_NAME
				+ " WHERE dateConsumed >= ? AND timeSlot IN (?, ?, ?)";
		String[] args = new String[] { getDateConsumedString(date),
				Integer.toString(TimeSlot.BREAKFAST.ordinal()),
				Integer.toString(TimeSlot.LUNCH.ordinal()),
				Integer.toString(TimeSlot.DINNER.ordinal()) };
		return (int) DatabaseUtils.longForQuery(database.getReadableDatabase(), sql, args);
	}

	/**
	 * One row per day with the time slots that hold logged food, newest day first. Skipped meals
	 * do not count as logged.
	 */
	public List<MealLoggingSummaryRow> getMealLoggingSummaries() {
		List<FoodEntry> entries = queryFoodEntries(" WHERE dateConsumed IS NOT NULL ORDER BY dateConsumed DESC", null);
		List<MealLoggingSummaryRow> rows = new ArrayList<MealLoggingSummaryRow>();
		Calendar currentDay = null;
		Set<TimeSlot> loggedMeals = null;
		for (FoodEntry foodEntry : entries) {
			if (foodEntry.isSkippedMealMarker() || foodEntry.getTimeSlot() == null) {
				continue;
			}
			if (currentDay == null || !DateUtils.isSameDay(currentDay, foodEntry.getDateConsumed())) {
				currentDay = DateUtils.getBeginningOfDay(foodEntry.getDateConsumed());
				loggedMeals = EnumSet.noneOf(TimeSlot.class);
				rows.add(new MealLoggingSummaryRow(currentDay, loggedMeals));
			}
			loggedMeals.add(foodEntry.getTimeSlot());
		}
		return rows;
	}

	/**
	 * Days from startDate to endDate, and not after lastDate, on which every main meal was logged
	 * or skipped.
	 */
	public List<Calendar> getCompleteFoodDayDates(Calendar startDate, Calendar endDate, Calendar lastDate) {
		Calendar upperBound = endDate.after(lastDate) ? lastDate : endDate;
		List<FoodEntry> entries = queryFoodEntries(" WHERE dateConsumed >= ? AND dateConsumed <= ? ORDER BY dateConsumed ASC",
				new String[] { getDateConsumedString(startDate), getDateConsumedString(upperBound) });
		List<Calendar> completeDays = new ArrayList<Calendar>();
		Calendar currentDay = null;
		Set<TimeSlot> finishedMeals = EnumSet.noneOf(TimeSlot.class);
		for (FoodEntry foodEntry : entries) {
			if (currentDay == null || !DateUtils.isSameDay(currentDay, foodEntry.getDateConsumed())) {
				addIfAllMainMealsFinished(completeDays, currentDay, finishedMeals);
				currentDay = DateUtils.getBeginningOfDay(foodEntry.getDateConsumed());
				finishedMeals = EnumSet.noneOf(TimeSlot.class);
			}
			if (foodEntry.getTimeSlot() != null && !foodEntry.getTimeSlot().isASnack()) {
				finishedMeals.add(foodEntry.getTimeSlot());
			}
		}
		addIfAllMainMealsFinished(completeDays, currentDay, finishedMeals);
		return completeDays;
	}

	private static void addIfAllMainMealsFinished(List<Calendar> completeDays, Calendar day, Set<TimeSlot> finishedMeals) {
		if (day != null && finishedMeals.containsAll(EnumSet.of(TimeSlot.BREAKFAST, TimeSlot.LUNCH, TimeSlot.DINNER))) {
			completeDays.add(day);
		}
	}

	/**
	 * How often each food (master food, recipe or custom food) was logged in each time slot, for
	 * at most maxNumberOfFoods foods, the most recently logged ones.
	 */
	public Map<UUID, Map<TimeSlot, Integer>> getRecentlyLoggedFoodFrequencies(int maxNumberOfFoods) {
		String sql = "SELECT IFNULL(masterFoodUuid, customFoodUuid) AS foodUuid, timeSlot, COUNT(*) AS frequency, MAX(id) AS lastId"
				+ " FROM " + TABLE_NAME
				+ " WHERE (masterFoodUuid IS NOT NULL OR customFoodUuid IS NOT NULL) AND timeSlot IS NOT NULL"
				+ " GROUP BY foodUuid, timeSlot"
				+ " ORDER BY lastId DESC";
		Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
		Map<UUID, Map<TimeSlot, Integer>> frequencies = new LinkedHashMap<UUID, Map<TimeSlot, Integer>>();
		while (cursor.moveToNext()) {
			UUID foodUuid = UuidUtils.uuidFromBytes(cursor.getBlob(0));
			Map<TimeSlot, Integer> frequencyPerTimeSlot = frequencies.get(foodUuid);
			if (frequencyPerTimeSlot == null) {
				if (frequencies.size() >= maxNumberOfFoods) {
					continue;
				}
				frequencyPerTimeSlot = new EnumMap<TimeSlot, Integer>(TimeSlot.class);
				frequencies.put(foodUuid, frequencyPerTimeSlot);
			}
			frequencyPerTimeSlot.put(TimeSlot.values()[cursor.getInt(1)], cursor.getInt(2));
		}
		cursor.close();
		return frequencies;
	}

	//  =============================================================================================
	//  Replication
	//  =============================================================================================

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getReplicationRequestObjectName() {
		return "foodEntry";
	}

	/**
	 * Returns null when no entry has this uuid.
	 */
	@Override
	public JSONObject uuidToReplicationObject(UUID uuid) throws JSONException {
		List<FoodEntry> entries = queryFoodEntries(" WHERE hex(uuid) = ?", new String[] { UuidUtils.toShortHex(uuid) });
		if (entries.isEmpty()) {
			return null;
		}
		JSONObject object = new JSONObject();
		entries.get(0).toJsonObject(object);
		return object;
	}

	@Override
	public void executeInsertUpdateFromReplicatedObject(JSONObject replicatedObject, UUID uuid) {
		try {
			FoodEntry foodEntry = FoodEntry.getFoodEntry(null, null, null, null, null, null, null, null, null, null, null, null);
			foodEntry.fromJsonObject(replicatedObject);
			foodEntry.setUuid(uuid);
			insertFoodEntry(foodEntry, true);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
