/*
 * Persists assignments in one SQLite table, keeping each whole object as JSON in jsonString and
 * copying its uuid, dates, score and type into columns that queries filter and sort on. The public
 * store methods choose a source and a replication flag, then all go through storeInternal, which
 * notifies pre-store observers, writes with INSERT OR REPLACE and then notifies post-store
 * observers. Reads are described with the nested Query builder, which findByQuery turns into SQL,
 * and every read rebuilds assignments by parsing the stored JSON. The replication methods exchange
 * that raw JSON string keyed by uuid.
 */
package com.solveren.android.datastore;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.android.datastore.observers.IStoreObserver;
import com.solveren.android.datastore.observers.StoreObserverPool;
import com.solveren.android.datastore.utils.DataStoreUtils;
import com.solveren.common.database.ISQLiteCursor;
import com.solveren.common.database.ISQLiteDatabase;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.JsonUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.threeten.bp.LocalDate;

public class AssignmentStore implements IReplicatedTable<String>, IReplicatedTable.IReplicatedAsString {

  /**
   * Also returned by getTableName for replication and used as the prefix of the uuid index name.
   */
  public static final String TABLE_NAME = "Assignments";

  /**
   * IF NOT EXISTS lets createDatabaseTable run again without error; this class never writes or
   * reads the id column and identifies rows by uuid alone.
   */
  private final static String CREATE_TABLE_SQL =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (\n" +
          "  id INTEGER PRIMARY KEY ASC AUTOINCREMENT,\n" +
          "  uuid BLOB NOT NULL,\n" +
          "  startDate DATETIME NOT NULL,\n" +
          "  endDate DATETIME NOT NULL,\n" +
          "  score FLOAT NOT NULL,\n" +
          "  assignmentType VARCHAR(255) NOT NULL,\n" +
          "  jsonString BLOB NOT NULL,\n" +
          "  timeInserted TIMESTAMP NOT NULL,\n" +
          "  timeUpdated TIMESTAMP NOT NULL,\n" +
          "  generationUpdated INTEGER NULL\n" +
          ")";

  /**
   * The unique uuid index is what makes INSERT OR REPLACE in storeInternal overwrite the existing
   * row for an assignment instead of adding a second row.
   */
  private final static String ADD_UUID_INDEX =
      "CREATE UNIQUE INDEX IF NOT EXISTS " + TABLE_NAME + "_uuid ON " +
          TABLE_NAME + "(uuid)";

  /**
   * The uuid literal, score and generation are formatted into the text through the three %s; the
   * six ? are bound in the order storeInternal passes them: startDate, endDate, assignmentType,
   * jsonString, timeInserted, timeUpdated.
   */
  private final static String INSERT_OR_REPLACE_TEMPLATE = "INSERT OR REPLACE INTO " + TABLE_NAME + "\n" +
      "  (uuid, score, startDate, endDate, assignmentType, jsonString, timeInserted, timeUpdated, generationUpdated)\n" +
      "VALUES\n" +
      "  (%s, %s, ?, ?, ?, ?, ?, ?, %s)";

  /**
   * Only jsonString is selected, because every reader rebuilds the object from the JSON and reads
   * that column by name.
   */
  private final static String SELECT_BASE_TEMPLATE = "SELECT jsonString\n" +
      " FROM " + TABLE_NAME;

  /**
   * The %s receives the uuid already encoded as a SQLite literal by UuidUtils.
   */
  private final static String SELECT_BY_UUID = SELECT_BASE_TEMPLATE + "\n" +
      "WHERE uuid = %s";

  private final static String DELETE_TEMPLATE = "DELETE FROM " + TABLE_NAME + "\n" +
      "WHERE uuid = %s";

  private ISQLiteDatabase db;

  private Source source;

  /**
   * Stamped on assignments by storeMigratedAssignment in place of source.
   */
  private Source migrationSource;

  /**
   * Stays null until setSyncer is called; while null, store writes assignments without populating
   * them.
   */
  private DataStoreSyncer syncer;

  /**
   * Told about each write or delete before the SQL runs; the post pool below is told afterwards.
   */
  private StoreObserverPool<Assignment> preStoreModifiedObserverPool;

  private StoreObserverPool<Assignment> postStoreModifiedObserverPool;
  private AssignmentStoreQueries queries;

  public AssignmentStore(ISQLiteDatabase db,
                         Source source,
                         Source migrationSource) {
    this.db = db;
    this.source = source;
    this.migrationSource = migrationSource;
    preStoreModifiedObserverPool = new StoreObserverPool<>();
    postStoreModifiedObserverPool = new StoreObserverPool<>();
    queries = new AssignmentStoreQueries(this);
  }

  /**
   * Must run before any store or query on this table; both statements are idempotent.
   */
  public static void createDatabaseTable(ISQLiteDatabase db) {
    db.executeSql(CREATE_TABLE_SQL);
    db.executeSql(ADD_UUID_INDEX);
  }

  /**
   * Only registration takes this lock; storeInternal and removeByUuid notify the pools without
   * synchronizing.
   */
  public synchronized void addPreStoreModifiedObserver(@Nonnull IStoreObserver<Assignment> observer, @Nullable Class<? extends Assignment> assignmentType) {
    preStoreModifiedObserverPool.addObserver(observer, assignmentType);
  }

  public synchronized void addPostStoreModifiedObserver(@Nonnull IStoreObserver<Assignment> observer, @Nullable Class<? extends Assignment> assignmentType) {
    postStoreModifiedObserverPool.addObserver(observer, assignmentType);
  }

  /**
   * Stores an assignment after populating it from the actions it covers.
   */
  public void store(Assignment assignment) {
    // The source is set before the syncer populates the assignment, so the populated object and
    // its JSON carry this device's source.
    assignment.setSource(source);
    if (syncer != null) {
      syncer.populateAssignment(assignment);
    }
    storeInternal(assignment, false);
  }

  /**
   * Used by DataStoreSyncer after it has already populated the assignment, so population is not
   * run again here.
   */
  public void storeSyncedAssignment(Assignment assignment) {
    assignment.setSource(source);
    storeInternal(assignment, false);
  }

  /**
   * Passes fromReplication true, as replicated data does, to both observer pools and
   * getReplicationGeneration.
   */
  public void storeMigratedAssignment(Assignment assignment) {
    assignment.setSource(migrationSource);
    storeInternal(assignment, true);
  }

  /**
   * The source is left as the replicated JSON carried it.
   */
  public void storeReplicatedAssignment(Assignment assignment) {
    storeInternal(assignment, true);
  }

  /**
   * Pre-observers run before the SQL text and values are taken from the assignment, so any change
   * they make to it is what gets written.
   */
  protected void storeInternal(Assignment assignment, boolean fromReplication) {
    preStoreModifiedObserverPool.notifyOfInsertOrUpdate(assignment, fromReplication);
    int generation = db.getReplicationGeneration(fromReplication);
    // Example: a score of 0.5f is written into the statement as the text 0.5.
    String sql = String.format(
            INSERT_OR_REPLACE_TEMPLATE,
        UuidUtils.encodeToSqliteString(assignment.getUuid()),
        String.valueOf(assignment.getScore()),
        generation);
    // timeUpdated is always the current time, while timeInserted comes from the object, so a
    // replace keeps the insertion time the assignment carries.
    db.executeSql(sql,
        new String[] {
            assignment.getStartDate().toString(),
            assignment.getEndDate().toString(),
            assignment.getType(),
            JsonUtils.toJson(assignment),
            assignment.getTimeInserted().toString(),
            SqlDateUtils.getSQLDateTimeString(Calendar.getInstance())
        });
    postStoreModifiedObserverPool.notifyOfInsertOrUpdate(assignment, fromReplication);
  }

  /**
   * The row is read first so both observer pools receive the full deleted assignment; an unknown
   * uuid deletes nothing and notifies no observer.
   */
  public void removeByUuid(UUID uuid){
    Assignment deleted = findByUuid(uuid);
    if (deleted != null) {
      preStoreModifiedObserverPool.notifyOfRemove(deleted);
      String sql = String.format(DELETE_TEMPLATE, UuidUtils.encodeToSqliteString(uuid));
      db.executeSql(sql);
      postStoreModifiedObserverPool.notifyOfRemove(deleted);
    }
  }

  /**
   * The uuid index is unique, so at most one row matches; returns null when none does.
   */
  public Assignment findByUuid(UUID uuid) {
    String sql = String.format(SELECT_BY_UUID, UuidUtils.encodeToSqliteString(uuid));
    List<Assignment> result = createAssignmentsFromQueryResult(db.query(sql));
    return result.size() > 0 ? result.get(0) : null;
  }

  /**
   * Returns the stored JSON without parsing it, or null when no row has this uuid; the cursor is
   * closed either way.
   */
  public String uuidToReplicationObject(UUID uuid) throws JSONException {
    String sql = String.format(SELECT_BY_UUID, UuidUtils.encodeToSqliteString(uuid));
    ISQLiteCursor cursor = db.query(sql);

    String result = null;
    if (cursor.moveToNext()) {
      result = cursor.getString(cursor.getColumnIndex("jsonString"));
    }
    cursor.close();
    return result;
  }

  /**
   * A null parse result stores nothing; when parsing yields exactly the base Assignment class
   * rather than a subclass, the raw JSON is handed to saveTypeInfoForUnknownTypes before storing.
   */
  public void executeInsertUpdateFromReplicatedObject(String replicatedObject, UUID uuid) {
    Assignment assignment = JsonUtils.fromJson(replicatedObject, Assignment.class);
    if (assignment != null) {
      if (assignment.getClass() == Assignment.class) {
        DataStoreUtils.saveTypeInfoForUnknownTypes(assignment, replicatedObject, null);
      }
      storeReplicatedAssignment(assignment);
    }
  }

  public String getTableName() {
    return TABLE_NAME;
  }

  public String getReplicationRequestObjectName() {
    return "assignment";
  }

  /**
   * Each call returns a new builder with no filters, so no state is shared between queries.
   */
  public Query query() {
    return new Query(this);
  }

  public void setSyncer(DataStoreSyncer syncer) {
    this.syncer = syncer;
  }

  @Nonnull
  public AssignmentStoreQueries queries() {
    return queries;
  }

  /**
   * The two date clauses form an overlap test: with range Jan 10 to Jan 12, an assignment from Jan
   * 5 to Jan 10 matches because endDate 10 >= 10, but one from Jan 13 to Jan 15 does not. Dates
   * are ISO yyyy-MM-dd strings written by the same toString in storeInternal, so text comparison
   * follows date order.
   */
  protected List<Assignment> findByQuery(Query query) {
    List<String> whereClauses = new ArrayList<String>();
    List<String> queryArgs = new ArrayList<String>();

    if (query.getMinDate() != null) {
      whereClauses.add("endDate >= ?");
      queryArgs.add(query.getMinDate().toString());
    }
    if (query.getMaxDate() != null) {
      whereClauses.add("startDate <= ?");
      queryArgs.add(query.getMaxDate().toString());
    }
    // Score bounds go into the SQL as literal text and add nothing to queryArgs.
    if (query.getMinScore() != null) {
      whereClauses.add("score >= " + query.getMinScore().toString());
    }
    if (query.getMaxScore() != null) {
      whereClauses.add("score <= " + query.getMaxScore().toString());
    }
    // Matched against the assignmentType column, which storeInternal fills from getType().
    if (query.getType() != null) {
      whereClauses.add("assignmentType = ?");
      queryArgs.add(Assignment.getTypeName(query.getType()));
    }

    StringBuilder sql = new StringBuilder(SELECT_BASE_TEMPLATE);
    // Each clause and its argument are added together, so queryArgs lines up with the ?
    // placeholders in clause order.
    if (whereClauses.size() > 0) {
      sql.append("\nWHERE ");
      sql.append(StringUtils.join(" and\n", whereClauses));
    }

    // Results are always sorted by startDate, ascending unless orderByDateDescending was called.
    if (query.isOrderedByDateDescending()) {
      sql.append("\nORDER BY startDate DESC");
    } else {
      sql.append("\nORDER BY startDate ASC");
    }

    // A null limit means no LIMIT clause at all.
    if (query.getMaxNumResults() != null) {
      sql.append("\nLIMIT ");
      sql.append(query.getMaxNumResults().toString());
    }

    return createAssignmentsFromQueryResult(db.query(sql.toString(), queryArgs.toArray(new String[]{})));
  }

  /**
   * Reads the cursor to the end and closes it; an empty cursor gives an empty list.
   */
  protected List<Assignment> createAssignmentsFromQueryResult(ISQLiteCursor cursor) {
    List<Assignment> results = new ArrayList<Assignment>();
    while(cursor.moveToNext()) {
      String jsonString = cursor.getString(cursor.getColumnIndex("jsonString"));
      results.add(JsonUtils.<Assignment>fromJson(jsonString, Assignment.class));
    }
    cursor.close();
    return results;
  }

  /**
   * Fluent builder whose setters each return this; a field left null (or false for ordering)
   * applies no filter, and nothing runs until fetchOne or fetchAll.
   */
  public static class Query {

    protected final AssignmentStore assignmentStore;
    protected Class<? extends Assignment> type;
    protected LocalDate minDate;
    protected LocalDate maxDate;
    protected Float minScore;
    protected Float maxScore;
    protected boolean orderByDateDescending;
    protected Integer maxNumResults;

    public Query(AssignmentStore assignmentStore) {
      this.assignmentStore = assignmentStore;
    }

    public Query byType(Class<? extends Assignment> type) {
      this.type = type;
      return this;
    }

    /**
     * A single day is a one-day range, so any assignment whose span covers that day matches.
     */
    public Query byDate(LocalDate date) {
      return byDateRange(date, date);
    }

    /**
     * Passing null for either bound leaves that side of the range open.
     */
    public Query byDateRange(LocalDate minDate, LocalDate maxDate) {
      this.minDate = minDate;
      this.maxDate = maxDate;
      return this;
    }

    public Query minScore(float minScore) {
      this.minScore = minScore;
      return this;
    }

    public Query maxScore(float maxScore) {
      this.maxScore = maxScore;
      return this;
    }

    @Nonnull
    public Query orderByDateDescending() {
      this.orderByDateDescending = true;
      return this;
    }

    public Query limitTo(Integer numResults) {
      this.maxNumResults = numResults;
      return this;
    }

    /**
     * Runs the full query and takes the first row, so pair it with limitTo(1) to read one row; the
     * unchecked cast means a caller expecting the wrong subclass fails where it uses the result.
     */
    public <T extends Assignment> T fetchOne() {
      List<Assignment> results = fetchAll();
      return (T) (results.size() > 0 ? results.get(0) : null);
    }

    public <T extends Assignment> List<T> fetchAll() {
      return CollectionUtils.changeListItemType(assignmentStore.findByQuery(this));
    }

    public Class<? extends Assignment> getType() {
      return type;
    }

    public LocalDate getMinDate() {
      return minDate;
    }

    public LocalDate getMaxDate() {
      return maxDate;
    }

    public Float getMinScore() {
      return minScore;
    }

    public Float getMaxScore() {
      return maxScore;
    }

    public Integer getMaxNumResults() {
      return maxNumResults;
    }

    public boolean isOrderedByDateDescending() {
      return orderByDateDescending;
    }

  }

}
