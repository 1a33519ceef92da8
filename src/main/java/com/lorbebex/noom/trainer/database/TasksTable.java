/*
 * Stores daily tasks as JSON rows in a SQLite table, keyed by uuid and by the start of their day,
 * and merges them with assignments and actions read from DataStore so callers get one DailyTasks
 * per day. The static helpers build a fresh TasksTable on each call and hand off to the instance
 * methods. Every write goes through insertTask, which first fills the replication columns through
 * NoomDatabase and then replaces the row; score saves and updates first check that the uuid is
 * already stored. Rows are turned back into tasks by createTaskFromRow, which relies on the column
 * order uuid, type, goalJsonString, score, time used by every query that feeds it. The
 * IReplicatedTable methods let replication read a task as JSON by uuid and write incoming JSON
 * back as a downloaded task.
 */
package com.lorbebex.noom.trainer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.android.datastore.DataStore;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.DailyStepAction;
import com.solveren.shared.datastore.assignments.DailyStepAssignment;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.Task.TaskType;
import com.lorbebex.noom.trainer.goals.TaskFromJsonConverter;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

public class TasksTable implements IReplicatedTable<JSONObject> {

	/**
	 * Some queries below spell Goals literally rather than using this constant, so renaming the
	 * table means editing those strings too.
	 */
	public static final String TABLE_NAME           = "Goals";

	/**
	 * Used to reach DataStore and the trainer settings, and passed to every TaskDecorator built
	 * here.
	 */
	private final Context appContext;
	private final NoomDatabase database;
	
	public TasksTable(Context appContext, NoomDatabase database) {
		this.appContext = appContext;
		this.database = database;
	}

	/**
	 * The statement has no IF NOT EXISTS, so running it on a database that already has the table
	 * makes execSQL throw.
	 */
	public static void createDatabaseTable(SQLiteDatabase db){
		db.execSQL(getSqlTableString(TasksTable.TABLE_NAME));
	}

	private static String getSqlTableString(String tableName){
		StringBuilder sb = new StringBuilder();

		// time holds only the start of a day, because insertTask normalizes it, so the per-day
		// queries below match a day with plain equality on this column.
		sb.append("CREATE TABLE ").append(tableName)
				.append("(id INTEGER PRIMARY KEY ASC AUTOINCREMENT, ")
				.append(" uuid BLOB, ")
				.append(" type STRING, ")
				.append(" goalJsonString BLOB, ")
				.append(" time DATETIME DEFAULT CURRENT_TIMESTAMP, ")
				.append(" score REAL, ")
				.append(" generationUpdated INTEGER) ");

		return sb.toString();
	}

	@Override
	public String getTableName(){
		return TABLE_NAME;
	}

	/**
	 * Each task goes through saveTaskScoreToDatabase, which skips tasks not kept in this table,
	 * tasks not yet stored and tasks whose score has not changed.
	 */
	public static void saveScoresFromDailyTasks(Context appContext, DailyTasks dailyTasks){
		TasksTable tasksTable = TasksTable.getInstance(appContext);
		for (TaskDecorator task: dailyTasks.getAllTasks() ) {
			tasksTable.saveTaskScoreToDatabase(task);
		}
	}
	/**
	 * An instance holds only the context and the database, so making a new one per call keeps no
	 * state between calls.
	 */
	public static TasksTable getInstance(Context appContext) {
		return new TasksTable(appContext, NoomDatabase.getInstance(appContext));
	}
	
	/**
	 * Today comes from Calendar.getInstance in the default time zone, and getTasksForDay trims it
	 * to the start of the day.
	 */
	public static DailyTasks getTodaysTasks(Context context) {
		return getTasksForDay(context, Calendar.getInstance());
	}

	/**
	 * @param offsetFromToday  Value to add to today
	 */
	public static DailyTasks getTasksForDay(final Context appContext, int offsetFromToday) {
        Calendar dayOfInterest = Calendar.getInstance();
        // An offset of -1 gives yesterday; Calendar.add carries over month and year boundaries.
        dayOfInterest.add(Calendar.DAY_OF_YEAR, offsetFromToday);
        TasksTable tasksTable = TasksTable.getInstance(appContext);
        return tasksTable.getTasksForDay(dayOfInterest);
    }
	
	public static DailyTasks getTasksForDay(Context appContext, Calendar day) {
		TasksTable tasksTable = TasksTable.getInstance(appContext);
		return tasksTable.getTasksForDay(day);
	}

	public static <T extends TaskDecorator> T getTaskOfTypeForDay(Context appContext, Calendar day, TaskType taskType) {
		DailyTasks dailyTasks = getTasksForDay(appContext, day);
		// The cast is unchecked: T is whatever the caller assigns to, so a wrong subclass fails at
		// the caller. A day with no tasks yields null because getTasksForDay returns null then.
		return dailyTasks != null ? (T) dailyTasks.getFirstTaskByType(taskType) : null;
	}

	public void deleteTasksForDay(Calendar day){
		// Trimming to the start of the day makes the delete hit the exact time string that
		// insertTask stored.
		day = DateUtils.getBeginningOfDay(day);
		// delete old tasks from db
		SQLiteDatabase db = database.getWritableDatabase();
		db.delete(TasksTable.TABLE_NAME,"time = ?", new String[]{SqlDateUtils.getSQLDateTimeString(day)});

		// also delete tasks from the new stores
		LocalDate date = DateUtils.getLocalDateFromCalendar(day);
		// Passing the same date as both start and end limits the DataStore delete to that single
		// day.
		DataStore.getInstance(appContext).assignments().queries().deleteAllAssignmentsInDateRange(date, date);
	}

	/**
	 * Reads the legacy rows for the day, drops the measurement task types, then appends the
	 * DataStore tasks for the same date.
	 */
	public DailyTasks getTasksForDay(Calendar time) {
		Calendar dayTimestamp = DateUtils.getBeginningOfDay(time);

		String selectTasksPerDay =
			"SELECT uuid, type, goalJsonString, score, time"
		   + "\n  FROM " + TABLE_NAME
		   + "\n  WHERE time = '%s'";

		// The match is string equality against the start-of-day timestamp, so only rows written
		// with that exact normalized time are returned.
		String sql =  String.format(selectTasksPerDay, SqlDateUtils.getSQLDateTimeString(dayTimestamp));
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			NoomTrainerSettings settings = new NoomTrainerSettings(appContext);
			// The training day is computed from the untrimmed time passed in, not from
			// dayTimestamp.
			int dayOfTraining = settings.getDayOfTrainingForTime(time);

			ArrayList<TaskDecorator> taskList = new ArrayList<TaskDecorator>();
			while (cursor.moveToNext()) {
				TaskDecorator task = createTaskDecoratorFromRow(cursor);
				// skip weigh-in and blood measurement tasks
				if (task != null
					&& task.getType() != TaskType.WEIGH_IN
					&& task.getType() != TaskType.LOG_BLOOD_PRESSURE
					&& task.getType() != TaskType.LOG_BLOOD_GLUCOSE)
				{
					taskList.add(task);
				}
			}

			//Also import the tasks from new stores
			taskList.addAll(getDailyTasksFromNewStores(dayTimestamp));

			DailyTasks result = new DailyTasks(dayTimestamp, dayOfTraining, taskList);
			// With no tasks from either source the method falls through to return null rather than
			// an empty DailyTasks, so callers must check for null.
			if (result.hasTasks()) {
				result.updateTotalScore();
				return result;
			}
		} finally {
			// Closing in finally also covers the early return of a non-empty result.
			cursor.close();
		}
		return null;
	}

	/**
	 * A task counts as interacted with when its score is above zero or its JSON has a "helpful"
	 * key; rows that decode to null are dropped.
	 */
	public List<TaskDecorator> getTasksInteractedWithInPreviousDays(Calendar now, int daysPrevious){
		List<TaskDecorator> taskList = new ArrayList<TaskDecorator>();
		String selectRecentTasks =
				"SELECT uuid, type, goalJsonString, score, time FROM Goals "

						+ "WHERE (time >= ? AND time <= ?) "
						+ "AND (score > '0' OR goalJsonString LIKE '%\"helpful\":%')";

		// The window runs from daysPrevious days before now up to now; for example 7 reaches back
		// one week.
		Calendar start = DateUtils.getShiftedByDays(now, -daysPrevious);

		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectRecentTasks,
				new String[]{SqlDateUtils.getSQLDateString(start), SqlDateUtils.getSQLDateString(now)});

		while (cursor.moveToNext()) {
			TaskDecorator task = createTaskDecoratorFromRow(cursor);
			if (task != null ){
				taskList.add(task);
			}
		}

		cursor.close();

		return taskList;
	}
	
	public List<DailyTasks> getTasksSinceDay(Calendar time) {
		return getTasksInRange(time, Calendar.getInstance());
	}
	
	/**
	 * After both ends are trimmed, the end moves one day ahead so the end day is included: start
	 * Mon and end Wed loop over Mon, Tue and Wed and stop at Thu.
	 */
	public List<DailyTasks> getTasksInRange(Calendar startTime, Calendar endTime) {
		List<DailyTasks> result = new ArrayList<DailyTasks>();
		DailyTasks dailyTasks;
		
		startTime = DateUtils.getBeginningOfDay(startTime);
		endTime = DateUtils.getBeginningOfDay(endTime);
		endTime.add(Calendar.DAY_OF_MONTH, 1);

		while (startTime.before(endTime)) {
			dailyTasks = getTasksForDay(startTime);
			// The day advances before the null check, so days with no tasks still move the loop
			// on; those days are left out, so list positions do not map to fixed days.
			startTime.add(Calendar.DAY_OF_MONTH, 1);

			if (dailyTasks != null) result.add(dailyTasks);
		}
			
		return result;
	}

	/**
	 * result[i] stands for startDate plus i days; start Mon and end Wed give three entries, and
	 * days without rows stay false.
	 */
	public boolean[] areAllTasksFinishedForDays(Calendar startDate, Calendar endDate, boolean includeLockedTasks) {
		int daysCount = DateUtils.getDayDifference(startDate, endDate) + 1;
		boolean[] result = new boolean[daysCount];

		// Per day, allTasksDone is true only when the count of rows with a positive score equals
		// the row count and at least one row is of the type bound as the first parameter,
		// LOG_MULTI_MEAL.
		String query = "SELECT time, (SUM(score > 0.0) = COUNT(*) AND "
				+ "   SUM(type = ?) > 0) as allTasksDone"
				+ " FROM Goals"
				+ " WHERE time >= ? and time <= ? ";
		if (!includeLockedTasks){
			// Locked tasks are left out by a text match on their stored JSON, not by a column.
			query += "and goalJsonString not like '%\"isLockedTask\":true%' ";
		}
		query	+= "GROUP BY time";

		String[] params = new String[] {
				Task.TaskType.LOG_MULTI_MEAL.toString(),
				SqlDateUtils.getSQLDateTimeString(DateUtils.getBeginningOfDay(startDate)),
				SqlDateUtils.getSQLDateTimeString(DateUtils.getBeginningOfDay(endDate))
		};

		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, params);

		while (cursor.moveToNext()) {
			Calendar taskDate = SqlDateUtils.getCalendarFromLocalDateString(
					cursor.getString(cursor.getColumnIndex("time")));
			boolean allTasksDone = cursor.getInt(cursor.getColumnIndex("allTasksDone")) > 0;

			// The offset from startDate picks the slot, so a row on startDate plus 2 days sets
			// result[2].
			int pos = DateUtils.getDayDifference(startDate, taskDate);
			result[pos] = allTasksDone;
		}

		cursor.close();

		//Now let's repeat the query with the new stores and combine the results
		boolean[] newResults = DataStore.getInstance(appContext).assignments().queries().areAllAssignmentsFinishedForDays(DateUtils.getLocalDateFromCalendar(startDate), DateUtils.getLocalDateFromCalendar(endDate));

		for (int i=0; i<result.length; i++){
			// A day is true only when both stores agree; this assumes newResults has one entry per
			// day for the same range.
			result[i] = result[i] && newResults[i];
		}

		return result;
	}

	public TaskDecorator getTaskByUuid(UUID uuid) {
		TaskDecorator task = null;
		// A null uuid returns null without touching the database.
		if (uuid != null) {
			String selectTaskByUuid = 
					"SELECT uuid, type, goalJsonString, score, time FROM " + TABLE_NAME 
				+ " WHERE uuid = %s";	
			// The encoded uuid is put straight into the SQL text as a literal, and only the first
			// matching row is used.
			String sqlQuery = String.format(selectTaskByUuid, UuidUtils.encodeToSqliteString(uuid));
			SQLiteDatabase db = database.getReadableDatabase();
			Cursor cursor = db.rawQuery(sqlQuery, null);
			if (cursor.moveToNext()) task = createTaskDecoratorFromRow(cursor);
			cursor.close();
		}
		return task;
	}

	// Finds the latest scored web task up to the given day whose content contains the given content id.
	public WebTaskDecorator getLatestWebTaskBeforeDateByContentId(String content_id, Calendar day) {
		// A score of at least 0.01 counts as scored, and content_id is matched as a substring
		// anywhere in the JSON.
		String query = "SELECT uuid, type, goalJsonString, score, time FROM " + TABLE_NAME
				+ " WHERE type = 'WEB' "
				+ "AND score >= 0.01 AND time <= ?"
				+ " AND goalJsonString like ?"
				+ " ORDER BY time DESC" + " limit 1";

		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[]{
				SqlDateUtils.getSQLDateTimeString(day), "%" + content_id + "%"});
		WebTaskDecorator task = null;
		if (cursor.moveToNext()) {
			// The cast assumes a WEB row always decorates into a WebTaskDecorator.
			task = (WebTaskDecorator)createTaskDecoratorFromRow(cursor);
		}
		cursor.close();
		return task;
	}


	public WebTaskDecorator getTodayWebTaskByContentId(String content_id) {
		// Same substring match as the previous lookup, but limited to today's start-of-day time
		// and with no score requirement.
		String query = "SELECT uuid, type, goalJsonString, score, time FROM " + TABLE_NAME
				+ " WHERE type = 'WEB' "
				+ "AND time = ?"
				+ " AND goalJsonString like ?"
				+ " ORDER BY time DESC" + " limit 1";

		Calendar day =DateUtils.getBeginningOfDay( Calendar.getInstance());
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[]{
				SqlDateUtils.getSQLDateTimeString(day), "%" + content_id + "%"});
		WebTaskDecorator task = null;
		if (cursor.moveToNext()) {
			task = (WebTaskDecorator)createTaskDecoratorFromRow(cursor);
		}
		cursor.close();
		return task;
	}

	public void deleteTaskByUuid(UUID uuid) {
		// Removes every row whose uuid matches the encoded literal.
		String sqlQuery = String.format("DELETE FROM " + TABLE_NAME + " WHERE uuid = %s",
				UuidUtils.encodeToSqliteString(uuid));
		SQLiteDatabase db = database.getWritableDatabase();
		db.execSQL(sqlQuery);
	}

	public void deleteTasksByUuids(List<UUID> uuids) {
		List<String> uuidInStrings = new ArrayList<String>(uuids.size());
		for (UUID uuid : uuids) {
			uuidInStrings.add(UuidUtils.encodeToSqliteString(uuid));
		}
		String uuidInString = StringUtils.join(",", uuidInStrings);
		// The uuids are joined into one IN list so a single statement deletes them all; the caller
		// here only passes a non-empty list.
		String sqlQuery = String.format("DELETE FROM " + TABLE_NAME + " WHERE uuid IN (%s)", uuidInString);

		SQLiteDatabase db = database.getWritableDatabase();
		db.execSQL(sqlQuery);
	}

	/**
	 * Returns every row of the type across all days. An empty result is Collections.emptyList(),
	 * which is immutable, so callers must not add to it.
	 */
	public List<Task> getAllTasks(TaskType taskType) {
		String query =
			"SELECT uuid, type, goalJsonString, score, time FROM " + TABLE_NAME
		  + "  WHERE type = ?";

		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] {taskType.toString()});

		List<Task> results = new ArrayList<Task>();

		try {
			if (cursor == null || cursor.getCount() == 0) {
				return results = Collections.emptyList();
			}
			while (cursor.moveToNext()) {
				// Rows whose JSON cannot be decoded come back null and are skipped here.
				Task task = createTaskFromRow(cursor); // This sets the values
				if (task != null) results.add(task);
			}
			cursor.close();
		} finally {
			if (cursor != null) cursor.close();
		}
		return results;
	}

	/**
	 * Keeps only the extra tasks and decorates them, so their uuids can be read for deletion.
	 */
	private List<TaskDecorator> getAllExtraTasks(TaskType taskType) {
		List<TaskDecorator> results = new ArrayList<TaskDecorator>();
		List<Task> allTasks = getAllTasks(taskType);
		for (Task task : allTasks) {
			if (task.isExtraTask()) {
				results.add(TaskDecorator.decorateTask(task, appContext));
			}
		}
		return results;
	}

	public void deleteAllExtraTasksForType(TaskType taskType) {
		List<TaskDecorator> tasks = getAllExtraTasks(taskType);
		List<UUID> uuidsToDelete = new ArrayList<UUID>();
		for (TaskDecorator task : tasks) uuidsToDelete.add(task.getUuid());
		// Skipping an empty list avoids issuing a DELETE with nothing in its IN list.
		if (!uuidsToDelete.isEmpty()) deleteTasksByUuids(uuidsToDelete);
	}

	// TODO make sure this doesn't try to save recurring tasks
	public boolean saveTaskScoreToDatabase(TaskDecorator task) {
		// Don't use Task table to store Actions and Assignments
		if (!task.usesTaskTableStorage()) {
			return false;
		}

		// only tasks already stored are updated
		TaskDecorator previousTask = getTaskByUuid(task.getUuid());

		if (previousTask == null) {
			return false;
		}

		// try to avoid redundant writes
		if (Math.abs(previousTask.getScore() - task.getScore()) < 0.001f) {
			return false;
		}

		// task should be changed at this point, so replace
		insertTask(task, false);
		return true;
	}

	// Updates a task in the Task table only if it's already there
	public boolean updateTask(TaskDecorator task) {
		// Unlike saveTaskScoreToDatabase there is no storage check here, but insertTask itself
		// returns early for tasks that do not use this table.
		TaskDecorator previousTask = getTaskByUuid(task.getUuid());
		if (previousTask == null) {
			return false;
		}

		insertTask(task, false);
		return true;
	}

	public void insertTaskFromReplication(TaskDecorator task)
	{
		// The only path that passes true for the downloaded flag.
		insertTask(task, true);
	}
	public void insertTask(TaskDecorator task, boolean isDownloadedFromServer)
	{
		// Null tasks and tasks kept in the DataStore are ignored without error.
		if (task==null || !task.usesTaskTableStorage()){
			return;
		}

		// Storing the start of the day is what lets the per-day queries match on time with
		// equality.
		Calendar dayTime = DateUtils.getBeginningOfDay(task.getTime());

		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues taskContents = new ContentValues(7);

		// This must run before the uuid is read back below, since it is what puts the uuid bytes
		// into the values.
		database.fillReplicationColumnValues(taskContents, task.getUuid(), TABLE_NAME, isDownloadedFromServer);

		// The task's uuid is reset from the bytes in the values, keeping the object in step with
		// the row being written.
		task.setUuid(UuidUtils.uuidFromBytes(taskContents.getAsByteArray("uuid")));
		taskContents.put("type", task.getType().name());
		taskContents.put("goalJsonString", task.taskToJson());
		taskContents.put("score", task.getScore());
		taskContents.put("time", SqlDateUtils.getSQLDateTimeString(dayTime));

		// The empty string is the null-column hack argument of SQLiteDatabase.replace.
		db.replace( TABLE_NAME, "", taskContents);
	}

	/**
	 * Lists each distinct day whose summed score is positive, newest first, from the legacy table
	 * only.
	 */
	public List<Calendar> getDaysWithNonZeroScore() {
		SQLiteDatabase db = database.getReadableDatabase();
		String sql =
			  "  SELECT time \n"
			+ "    FROM " + TABLE_NAME + " \n"
			+ "GROUP BY time \n"
			+ "  HAVING SUM(score) > 0 \n"
			+ "ORDER BY time DESC";
		
		ArrayList<Calendar> days = new ArrayList<Calendar>();
		
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String localDateTimeStr = cursor.getString(0);
			Calendar date = SqlDateUtils.getCalendarFromLocalDateTimeString(localDateTimeStr);
			days.add(date);
		}
		cursor.close();

		return days;
	}

	/**
	 * Counts distinct dates within [startTime, endTime) that have a task scoring above 0.2 or any
	 * Actions row; UNION removes duplicates, so a date found in both counts once.
	 */
	public int getNumDaysWithNonZeroScore(Calendar startTime, Calendar endTime) {
		SQLiteDatabase db = database.getReadableDatabase();
		String sql =
				// Let's gather all dates in Tasks table with scores above 0.2
				"SELECT COUNT(*)\n" +
				"  FROM (\n" +
				"       SELECT DATE(time) as date \n" +
				"       FROM " + TABLE_NAME + " \n" +
				"       WHERE score > 0.2 \n" +
				"         AND time >= ? \n" +
				"         AND time < ? \n" +
				"       UNION \n" +

				// together with the dates from the Actions table
				"      SELECT date \n" +
				"        FROM Actions \n" +
				"       WHERE date >= ? \n" +
				"         AND date < ?)";

		String startDate = SqlDateUtils.getSQLDateTimeString(startTime);
		String endDate = SqlDateUtils.getSQLDateTimeString(endTime);

		// The same two bounds are bound twice because each half of the UNION has its own
		// placeholders.
		long num = DatabaseUtils.longForQuery(db, sql, new String[] {startDate, endDate, startDate, endDate});

		return (int)num;
	}

	/**
	 * Counts rows of the type across all days, scored or not.
	 */
	public int getNumTasksOfType(TaskType taskType) {
		int num = 0;

		SQLiteDatabase db = database.getReadableDatabase();
		String selection = "type = ?";
		long count = DatabaseUtils.queryNumEntries(db, TABLE_NAME, selection, new String[] {taskType.name()});

		num = (int) count;

		return num;
	}


	public int getHighestScoreForTasksOfType(TaskType taskType) {
		int highestScore = 0;

		SQLiteDatabase db = database.getReadableDatabase();
		String sql =
			  "SELECT MAX(score) \n"
			+ "  FROM " + TABLE_NAME + " \n"
			+ " WHERE type = ?";
		// longForQuery returns a whole number, so a fractional maximum is truncated: a best score
		// of 2.7 yields 2.
		long score = DatabaseUtils.longForQuery(db, sql, new String[] {taskType.name()});

		highestScore = (int) score;

		return highestScore;
	}

	/**
	 * Returns the later of the latest legacy day with a score above 0.2 and the end date of the
	 * latest matching DataStore assignment, or null if neither source has one.
	 */
	public Calendar getDateOfLatestScoredTask() {
		SQLiteDatabase db = database.getReadableDatabase();
		// TODO we should probably define this minimum score elsewhere since it's used more than
		// just this query.
		String sql =
			  "SELECT DATE(MAX(time)) \n"
			+ "  FROM " + TABLE_NAME + " \n"
			+ " WHERE score > 0.2";

		String localDateStr = DatabaseUtils.stringForQuery(db, sql, null);
		Calendar taskDate;
		// With no matching rows MAX is NULL, and this branch leaves taskDate null.
		if (localDateStr != null) {
			// The db method returns a LocalDate string
			taskDate = SqlDateUtils.getCalendarFromLocalDateString(localDateStr);
		}
		else {
			taskDate = null;
		}

		//Now check if there are more recent days in the new AssignmentStore and compute the max date against it
		Assignment latestAssignment = DataStore.getInstance(appContext).assignments().queries().getLatestAssignmentWithMinScore(0.2f);

		if (latestAssignment != null ){
			Calendar newStoreDate = DateUtils.getCalendarFromLocalDate(latestAssignment.getEndDate());

			// The DataStore date wins only when strictly later; on equal days the legacy date is
			// kept.
			if (taskDate == null || newStoreDate.after(taskDate)){
				taskDate = newStoreDate;
			}
		}

		return taskDate;
	}
	// TODO see how to use actually tasks and taskdescriptors for goal
	private Task createTaskFromRow(Cursor cursor){
		// Columns are read by position (0 uuid, 2 JSON, 3 score, 4 time); the type column is not
		// read, since the type comes from the JSON.
		UUID uuid = UuidUtils.uuidFromBytes(cursor.getBlob(0));
		String taskJsonString = cursor.getString(2);
		float score = cursor.getFloat(3);
		String dateSqlString = cursor.getString(4);
		Calendar time = SqlDateUtils.getCalendarFromLocalDateTimeString(dateSqlString);

		Task task = TaskFromJsonConverter.createTaskFromJson(taskJsonString);
		// If the task JSON is malformed such that we can't generate a new Task object, skip it.
		if (task != null && task.getType()!=TaskType.UNKNOWN){
			task.setScore(score);
			task.setTime(time);
			task.setUuid(uuid);
		}
		return task;
	}

	private TaskDecorator createTaskDecoratorFromRow(Cursor cursor) {
		// Whatever createTaskFromRow returns, including null, is handed to decorateTask as is.
		return TaskDecorator.decorateTask(createTaskFromRow(cursor), appContext);
	}

	public void setScoreForTask(UUID taskUuid, float score){
		// Only tasks already stored are changed, and the write goes through
		// saveTaskScoreToDatabase, so an unchanged score is not written.
		TaskDecorator task = getTaskByUuid(taskUuid);
		if( task!=null ){
			task.setScore(score);
			saveTaskScoreToDatabase( task );
		}
	}

	public float getScoreForTask(UUID taskUuid){
		TaskDecorator task = getTaskByUuid(taskUuid);
		// A missing task reads as 0, the same as a stored task whose score is zero.
		return task!=null ? task.getScore() : 0;
	}

	@Override
	public JSONObject uuidToReplicationObject(UUID objectUuid) throws JSONException {
		TaskDecorator task = getTaskByUuid(objectUuid);
		// Returns null when no row has this uuid.
		return task==null ? null : task.toJsonObject();
	}

	@Override
	public void executeInsertUpdateFromReplicatedObject(JSONObject replicatedObject, UUID objectUuid) {
		Task task = TaskFromJsonConverter.createTaskFromJson(replicatedObject.toString());
		if( task!=null ){
			// The uuid given by replication replaces any uuid decoded from the JSON before the
			// task is written with the downloaded flag.
			task.setUuid(objectUuid);
			insertTaskFromReplication(TaskDecorator.decorateTask(task, appContext));
		}
	}

	@Override
	public String getReplicationRequestObjectName() {
		// The object name sent in replication requests for this table.
		return "task";
	}

	/**
	 * Builds the DataStore half of a day for getTasksForDay: assignments first, then unconsumed
	 * actions, each decorated as a TaskDecorator.
	 */
	private List<TaskDecorator> getDailyTasksFromNewStores(Calendar time) {
		DataStore store = DataStore.getInstance(appContext);
		com.solveren.shared.tasks.DailyTasks result = store.dailyTasks(DateUtils.getLocalDateFromCalendar(time));
		List<TaskDecorator> tasks = new ArrayList<TaskDecorator>();

		//Let's put all the tasks (assignments + unconsumed actions) into a single list.

		for (Assignment as: result.getAssignments()){
			TaskDecorator td;

			// Step assignments are skipped here, and step actions are skipped in the loop below.
			if (as instanceof DailyStepAssignment) continue;  //Skip steps.

			td = TaskDecorator.decorate(as, appContext);
			tasks.add(td);
		}

		for (Action action: result.getUnconsumedActions()){
			TaskDecorator td;

			if (action instanceof DailyStepAction) continue; //Skip steps.

			td = TaskDecorator.decorate(action, appContext);
			tasks.add(td);
		}

		return tasks;
	}
}
