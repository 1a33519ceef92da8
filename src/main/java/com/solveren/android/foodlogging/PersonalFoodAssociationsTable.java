/*
 * Keeps a score for each ordered pair of foods logged in the same time slot and returns, for a set
 * of logged foods, the foods most often paired with them. updateFromFoodEntries turns a meal into
 * its set of pairs, compares it with the previous version of that meal, and moves each changed
 * pair's score by one through updateRecord. fullRefreshFromDatabase empties the table and replays
 * every stored food day, and getAssociatedFoodItems reads the highest-scoring pairs back.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.sqlite.SQLiteUtils;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.TimeSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PersonalFoodAssociationsTable {

	private final CalorificDatabase database;
	private final Context context;
	
	/* Supported SQL statements */
	private static final String SELECT_TEMPLATE = "SELECT " +
			"id, loggedFoodUuid, associatedFoodUuid, timeslot, score FROM PersonalFoodAssociations";
	/**
	 * UUIDs enter these statements as literals through String.format; only the time slot, stored
	 * as its ordinal, is a bound parameter, so reordering TimeSlot would change what stored rows
	 * mean.
	 */
	private static final String QUERY_SELECT_BY_LOGGED_UUIDS = SELECT_TEMPLATE + " WHERE timeslot = ? AND loggedFoodUuid IN (%s)"
			+ " ORDER BY score DESC LIMIT 50";
	private static final String QUERY_UPDATE = "UPDATE PersonalFoodAssociations SET score = %s WHERE "
				+ "loggedFoodUuid = %s AND associatedFoodUuid = %s and timeslot = ?";
	/**
	 * INSERT OR IGNORE relies on the unique index over the UUID pair and time slot to keep one row
	 * per pair.
	 */
	private static final String QUERY_INSERT_ASSOCIATION = "INSERT OR IGNORE INTO PersonalFoodAssociations"
			+ "(loggedFoodUuid, associatedFoodUuid, timeslot, score) VALUES(%s, %s, ?, 0)";
	
	public static final String TABLE_NAME = "PersonalFoodAssociations";
	
	public PersonalFoodAssociationsTable(Context context) {
		this.context = context;
		this.database = CalorificDatabase.getInstance(context);
	}

	public static void createDatabaseTable(SQLiteDatabase db) {
		// The unique index has no IF NOT EXISTS, so this runs once, on a database without the
		// table.
		final String CREATE_TABLE_SQL = 
				"CREATE TABLE IF NOT EXISTS PersonalFoodAssociations(" +
						"id INTEGER PRIMARY KEY ASC AUTOINCREMENT, " + 
						"loggedFoodUuid BLOB NOT NULL, " + 
						"associatedFoodUuid BLOB NOT NULL, " + 
						"timeslot INT(11) NOT NULL, " + 
						"score INT(11) NOT NULL)";
		
		final String CREATE_INDEX_SQL = 
				"CREATE UNIQUE INDEX logged_associated_timeslot ON PersonalFoodAssociations(" + 
						"loggedFoodUuid ASC, " + 
						"associatedFoodUuid ASC, " + 
						"timeslot ASC)";
		db.execSQL(CREATE_TABLE_SQL);
		db.execSQL(CREATE_INDEX_SQL);
		addLookupIndex(db);
	}
	
	/**
	 * Matches the WHERE clause of the lookup query; IF NOT EXISTS lets it run on a database that
	 * already has it.
	 */
	public static void addLookupIndex(SQLiteDatabase db) {
		final String CREATE_LOOKUP_INDEX_SQL = "CREATE INDEX IF NOT EXISTS logged_timeslot ON PersonalFoodAssociations" +
				"(loggedFoodUuid, timeslot)";
		db.execSQL(CREATE_LOOKUP_INDEX_SQL);
	}
	
	/* Query methods */
	public List<UUID> getAssociatedFoodItems(Set<UUID> loggedFoodUuids, TimeSlot timeslot) {
		// Returns at most 50 associated UUIDs in descending score order across all given logged
		// foods; a food paired with several of them can appear more than once. An empty set
		// returns an empty list without a query.
		if (CollectionUtils.isEmpty(loggedFoodUuids)) return Collections.emptyList();
		SQLiteDatabase db = database.getReadableDatabase();
		List<String> uuidStrings = SQLiteUtils.getUuidLiteralStrings(loggedFoodUuids);
		String query = String.format(QUERY_SELECT_BY_LOGGED_UUIDS, StringUtils.join(",", uuidStrings));
		Cursor c = db.rawQuery(query, new String[] { Integer.toString(timeslot.ordinal()) });
		List<UUID> uuids = new ArrayList<UUID>(c.getCount());
		int colIndex = c.getColumnIndex("associatedFoodUuid");
		while(c.moveToNext()) {
			UUID uuid = UuidUtils.uuidFromBytes(c.getBlob(colIndex));
			uuids.add(uuid);
		}
		c.close();
		return uuids;
	}
	
	/**
	 * Makes sure a row for the pair exists with score 0, then adds scoreChange to it; both
	 * statements share the time slot parameter, so a -1 on a new pair leaves it at -1.
	 */
	private void updateRecord(UUID loggedFoodUuid, UUID associatedFoodUuid, TimeSlot timeslot, int scoreChange) {
		SQLiteDatabase db = database.getWritableDatabase();
		String encodedLoggedFoodUuid = UuidUtils.encodeToSqliteString(loggedFoodUuid);
		String encodedAssociatedFoodUuid = UuidUtils.encodeToSqliteString(associatedFoodUuid);
		String[] sqlParams = new String[] { Integer.toString(timeslot.ordinal()) };
		String insertQuery = String.format(QUERY_INSERT_ASSOCIATION, encodedLoggedFoodUuid, encodedAssociatedFoodUuid);
		db.execSQL(insertQuery, sqlParams);
		String scoreSql = String.format(" (score + (%s)) ", scoreChange);
		String updateQuery = String.format(QUERY_UPDATE, scoreSql, encodedLoggedFoodUuid, encodedAssociatedFoodUuid);
		db.execSQL(updateQuery, sqlParams); 
	}
	
	/**
	 * Only pairs that differ between the meals change: with old {A, B} and new {A, B, C}, A→B and
	 * B→A are untouched while A→C, C→A, B→C and C→B each gain 1. Pairs only in the old meal lose
	 * 1, and an empty old meal adds 1 to every new pair.
	 */
	public void updateFromFoodEntries(List<FoodEntry> newMeal, List<FoodEntry> oldMeal) {
		Set<PersonalFoodAssociation> newMealEntries = convertFoodEntriesListToSet(newMeal);
		Set<PersonalFoodAssociation> oldMealEntries = new HashSet<PersonalFoodAssociation>();
		if (!CollectionUtils.isEmpty(oldMeal)) {
			oldMealEntries = convertFoodEntriesListToSet(oldMeal);
			Set<PersonalFoodAssociation> oldMealEntriesCopy = new HashSet<PersonalFoodAssociation>(oldMealEntries);
			oldMealEntriesCopy.removeAll(newMealEntries);
			for (PersonalFoodAssociation oldMealEntry : oldMealEntriesCopy) {
				updateRecord(oldMealEntry.getLoggedFoodUUID(), oldMealEntry.getAssociatedFoodUUID(), oldMealEntry.getTimeSlot(), -1);
			}
		}
		newMealEntries.removeAll(oldMealEntries);
		for (PersonalFoodAssociation newMealEntry : newMealEntries) {
			updateRecord(newMealEntry.getLoggedFoodUUID(), newMealEntry.getAssociatedFoodUUID(), newMealEntry.getTimeSlot(), 1);
		}
	}
	
	/**
	 * Builds every ordered pair of distinct master food UUIDs, both directions, with the logged
	 * entry's time slot; three foods give six pairs. Entries without a master UUID are skipped,
	 * repeated foods collapse in the set, and one entry gives none.
	 */
	private Set<PersonalFoodAssociation> convertFoodEntriesListToSet(List<FoodEntry> entries) {
		Set<PersonalFoodAssociation> foodEntriesSet = new HashSet<PersonalFoodAssociation>(entries.size());
		if (entries.size() > 1) {
			for (FoodEntry loggedFood : entries) {
				if (loggedFood.getMasterFoodUuid() == null) continue;
				for (FoodEntry associatedFood : entries) {
					if (associatedFood.getMasterFoodUuid() == null) continue;
					if (!loggedFood.getMasterFoodUuid().equals(associatedFood.getMasterFoodUuid())) {
							foodEntriesSet.add( 
									new PersonalFoodAssociation(loggedFood.getMasterFoodUuid(),
																							associatedFood.getMasterFoodUuid(),
																							loggedFood.getTimeSlot()));
					}
				}
			}
		}
		return foodEntriesSet;
	}
	
	/**
	 * Rebuilds the table so each pair's score counts the stored time slot lists in which both
	 * foods appear.
	 */
	public void fullRefreshFromDatabase() {
		SQLiteDatabase db = database.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		FoodEntriesTable foodEntriesTable = new FoodEntriesTable(context);
		List<FoodDay> foodDays = foodEntriesTable.getAllFoodDays(false);
		for (FoodDay foodDay : foodDays) {
			HashMap<TimeSlot, List<FoodEntry>> entriesPerTimeSlot = foodDay.getMapOfFoodEntriesPerTimeSlot();
			for (TimeSlot timeSlot : entriesPerTimeSlot.keySet()) {
				updateFromFoodEntries(entriesPerTimeSlot.get(timeSlot), Collections.<FoodEntry>emptyList());
			}
		}
	}
}
