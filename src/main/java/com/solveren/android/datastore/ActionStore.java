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
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.attribution.BaseAttributionData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.threeten.bp.LocalDate;

/**
 * Persists each Action as its JSON in the Actions table, one row per uuid, and serves it for
 * replication. Queries return Actions rebuilt from that JSON.
 */
public class ActionStore implements IReplicatedTable<String>, IReplicatedTable.IReplicatedAsString {
  public final static String TABLE_NAME = "Actions";

  private final static String CREATE_TABLE_SQL =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (\n" +
          "  id INTEGER PRIMARY KEY ASC AUTOINCREMENT,\n" +
          "  uuid BLOB NOT NULL,\n" +
          "  date DATETIME NOT NULL,\n" +
          "  actionType VARCHAR(255) NOT NULL,\n" +
          "  jsonString BLOB NOT NULL,\n" +
          "  timeInserted TIMESTAMP NOT NULL,\n" +
          "  timeUpdated TIMESTAMP NOT NULL,\n" +
          "  generationUpdated INTEGER NULL\n" +
          ")";

  /**
   * Only jsonString is selected; every reader rebuilds the Action from it by column name.
   */
  private final static String SELECT_BASE_TEMPLATE =
      "SELECT jsonString\n" +
          " FROM " + TABLE_NAME;

  // The order of columns here must match the bind order in storeInternal().
  private final static String INSERT_OR_REPLACE_TEMPLATE =
      "INSERT OR REPLACE INTO " + TABLE_NAME + "\n" +
          "  (uuid, date, actionType, jsonString, timeInserted, timeUpdated, generationUpdated)\n" +
          "VALUES\n" +
          "  (%s, ?, ?, ?, ?, ?, %s)";

  private final static String SELECT_BY_UUID =
      SELECT_BASE_TEMPLATE + "\n" +
          "WHERE uuid = %s";

  /**
   * The %s takes a comma-separated list of encoded uuids, as built in findByUuids.
   */
  private final static String SELECT_BY_UUIDS =
      SELECT_BASE_TEMPLATE + "\n" +
          "WHERE uuid IN (%s)";

  private final static String DELETE_TEMPLATE =
      "DELETE FROM " + TABLE_NAME + "\n" +
          "WHERE uuid = %s";

  /**
   * This unique index makes INSERT OR REPLACE overwrite the row with the same uuid instead of
   * adding a duplicate.
   */
  private final static String ADD_UUID_INDEX =
      "CREATE UNIQUE INDEX IF NOT EXISTS " + TABLE_NAME + "_uuid ON " + TABLE_NAME + "(uuid)";

  private ISQLiteDatabase db;

  private Source source;
  private Source migrationSource;
  private DataStoreSyncer syncer;
  private StoreObserverPool<Action> preStoreModifiedObserverPool;
  private StoreObserverPool<Action> postStoreModifiedObserverPool;
  private ActionStoreQueries queries;

  /**
   * source is stamped on locally stored actions and migrationSource on migrated ones. Replicated
   * actions keep the source they arrived with.
   */
  public ActionStore(ISQLiteDatabase db, Source source, Source migrationSource) {
    this.db = db;
    this.source = source;
    this.migrationSource = migrationSource;
    preStoreModifiedObserverPool = new StoreObserverPool<Action>();
    postStoreModifiedObserverPool = new StoreObserverPool<Action>();
    this.queries = new ActionStoreQueries(this);
  }

  public static void createDatabaseTable(ISQLiteDatabase db) {
    db.executeSql(CREATE_TABLE_SQL);
    db.executeSql(ADD_UUID_INDEX);
  }

  public void store(Action action) {
    action.setSource(source);
    storeInternal(action, false);
  }

  public void storeMigratedAction(Action action) {
    action.setSource(migrationSource);
    storeInternal(action, true);
  }

  public void storeReplicatedAction(Action action) {
    storeInternal(action, true);
  }

  /**
   * Order: pre observers, row write, syncer (not for migrated or replicated writes), post
   * observers. Post observers therefore see the row already written.
   */
  protected void storeInternal(Action action, boolean isBeingMigrated) {
    preStoreModifiedObserverPool.notifyOfInsertOrUpdate(action, isBeingMigrated);

    // Replicated writes also pass true here, the same as migrations.
    int generationUpdated = db.getReplicationGeneration(isBeingMigrated);
    // uuid and generation are formatted into the SQL text. The other five values are bound to the
    // placeholders in column order.
    String sql = String.format(INSERT_OR_REPLACE_TEMPLATE,
        UuidUtils.encodeToSqliteString(action.getUuid()),
        generationUpdated);
    db.executeSql(sql, new String[] {
        action.getDate().toString(),
        action.getType(),
        JsonUtils.toJson(action),
        action.getTimeInserted().toString(),
        SqlDateUtils.getSQLDateTimeString(Calendar.getInstance())});

    if (syncer != null && !isBeingMigrated) {
      syncer.syncAssignments(action);
    }

    postStoreModifiedObserverPool.notifyOfInsertOrUpdate(action, isBeingMigrated);
  }

  public void removeByUuid(UUID uuid) {
    // An unknown uuid is a no-op: no observers, no delete, no sync.
    Action action = findByUuid(uuid);
    if (action != null) {
      preStoreModifiedObserverPool.notifyOfRemove(action);

      String sql = String.format(DELETE_TEMPLATE, UuidUtils.encodeToSqliteString(uuid));
      db.executeSql(sql);

      // The syncer gets the action after its row is gone.
      if (syncer != null) {
        syncer.syncAssignments(action);
      }

      postStoreModifiedObserverPool.notifyOfRemove(action);
    }
  }

  @Nullable
  public Action findByUuid(UUID uuid) {
    String sql = String.format(SELECT_BY_UUID, UuidUtils.encodeToSqliteString(uuid));
    List<Action> actions = createActionsFromQueryResult(db.query(sql));
    // The unique uuid index allows at most one row.
    return actions.size() > 0 ? actions.get(0) : null;
  }

  @Nonnull
  public List<Action> findByUuids(List<UUID> uuids) {
    if (uuids.isEmpty()) {
      // Returns an immutable empty list without querying.
      return Collections.emptyList();
    }

    List<String> sqliteUuids = new ArrayList<String>(uuids.size());
    for (UUID uuid : uuids) {
      sqliteUuids.add(UuidUtils.encodeToSqliteString(uuid));
    }
    String joinedSqliteUuids = StringUtils.join(",", sqliteUuids);
    String sql = String.format(SELECT_BY_UUIDS, joinedSqliteUuids);

    return createActionsFromQueryResult(db.query(sql));
  }

  @Override
  public String uuidToReplicationObject(UUID uuid) throws JSONException {
    String sql = String.format(SELECT_BY_UUID, UuidUtils.encodeToSqliteString(uuid));
    ISQLiteCursor cursor = db.query(sql);

    String jsonString = null;
    // Returns the stored JSON unchanged, or null when no row matches.
    if (cursor.moveToNext()) {
      int columnIndex = cursor.getColumnIndex("jsonString");
      jsonString = cursor.getString(columnIndex);

    }
    cursor.close();
    return jsonString;
  }

  @Override
  public void executeInsertUpdateFromReplicatedObject(String replicatedObject, UUID expectedUuid) {
      Action action = JsonUtils.fromJson(replicatedObject, Action.class);
      if (action != null) {
          // An exact class match means the JSON named no known subtype. Type info from the raw
          // JSON is saved for such objects, and for the attribution data, before storing.
          if (action.getClass() == Action.class)
          {
              DataStoreUtils.saveTypeInfoForUnknownTypes(action, replicatedObject, null);
          }
          if (action.getAttributionData() != null &&
              action.getAttributionData().getClass() == BaseAttributionData.class)
          {
              DataStoreUtils.saveTypeInfoForUnknownTypes(action.getAttributionData(), replicatedObject, "attributionData");
          }
          storeReplicatedAction(action);
      }
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  @Override
  public String getReplicationRequestObjectName() {
    return "action";
  }

  @Nonnull
  public Query query() {
    // Return a new Query for this ActionStore.
    return new Query(this);
  }

  /**
   * Adds an observer that will be called prior to insert/update/delete.
   * If the observer's action type is null or is a parent class of or interface the given action,
   * then the observer will be updated.
   *
   * @param observer   The observer to add.
   * @param actionType If not null, then instance method update() of the observer will be called if the store action is
   *                   the same as, or a subclass or implementer of, the action's class.
   *                   If null, then update() will be called for all changes to the store.
   */
  public synchronized void addPreStoreModifiedObserver(@Nonnull IStoreObserver<Action> observer, @Nullable Class<? extends Action> actionType) {
    preStoreModifiedObserverPool.addObserver(observer, actionType);
  }

  /**
   * Adds an observer that will be called after insert/update/delete.
   * If the observer's action type is null or is a parent class of or interface the given action,
   * then the observer will be updated.
   *
   * @param observer   The observer to add.
   * @param actionType If not null, then instance method update() of the observer will be called if the store action is
   *                   the same as, or a subclass or implementer of, the action's class.
   *                   If null, then update() will be called for all changes to the store.
   */
  public synchronized void addPostStoreModifiedObserver(@Nonnull IStoreObserver<Action> observer, @Nullable Class<? extends Action> actionType) {
    postStoreModifiedObserverPool.addObserver(observer, actionType);
  }

  public void setSyncer(DataStoreSyncer syncer) {
    this.syncer = syncer;
  }

  @Nonnull
  public ActionStoreQueries queries() {
    return queries;
  }

  /*
   * Helper method to perform a custom query with a combination of type, start date and end date.
   */
  @Nonnull
  protected List<Action> findByQuery(Query query) {
    List<String> whereConditions = new ArrayList<String>();
    List<String> queryArgs = new ArrayList<String>();

    // Both bounds are inclusive and bound as LocalDate.toString() text.
    if (query.getMaxDate() != null) {
      whereConditions.add("date <= ?");
      queryArgs.add(query.getMaxDate().toString());
    }
    if (query.getMinDate() != null) {
      whereConditions.add("date >= ?");
      queryArgs.add(query.getMinDate().toString());
    }
    if (query.getType() != null) {
      whereConditions.add("actionType = ?");
      // Matches a single type name exactly, the one stored from getType() at insert.
      queryArgs.add(Action.getTypeName(query.getType()));
    }

    StringBuilder sql = new StringBuilder(SELECT_BASE_TEMPLATE);
    if (whereConditions.size() > 0) {
      // Conditions are joined with AND; with none, every row matches.
      sql.append("\nWHERE ")
          .append(StringUtils.join(" and\n", whereConditions));
    }

    if (query.isOrderedByDateDescending()) {
      sql.append("\nORDER BY date DESC");
    } else {
      // Ascending by date unless descending was requested.
      sql.append("\nORDER BY date ASC");
    }
    if (query.getMaxNumResults() != null) {
      // LIMIT comes after ORDER BY, so with descending order and a limit of 1 the latest action is
      // returned.
      sql.append("\nLIMIT ").append(query.getMaxNumResults().toString());
    }

    String[] argv = queryArgs.toArray(new String[0]);
    return createActionsFromQueryResult(db.query(sql.toString(), argv));
  }

  @Nonnull
  protected List<Action> createActionsFromQueryResult(ISQLiteCursor cursor) {
    List<Action> actions = new ArrayList<Action>();
    while (cursor.moveToNext()) {
      int columnIndex = cursor.getColumnIndex("jsonString");
      String jsonString = cursor.getString(columnIndex);
      Action action = JsonUtils.fromJson(jsonString, Action.class);
      actions.add(action);
    }
    cursor.close();
    return actions;
  }

  /**
   * Convenience class for storing query options and result sort order.
   */
  public static class Query {
    @Nonnull
    protected final ActionStore actionStore;

    @Nullable
    protected Class<? extends Action> type;

    @Nullable
    protected LocalDate minDate;

    @Nullable
    protected LocalDate maxDate;

    @Nullable
    protected Integer maxNumResults;

    protected boolean orderByDateDescending;

    /**
     * Created only through ActionStore.query(). Each builder call changes and returns this same
     * instance.
     */
    private Query(@Nonnull ActionStore actionStore) {
      this.actionStore = actionStore;
    }

    @Nonnull
    public Query byType(@Nullable Class<? extends Action> type) {
      this.type = type;
      return this;
    }

    @Nonnull
    public Query byDate(@Nullable LocalDate date) {
      // Sets equal bounds for a single day. A null date clears both bounds, so no date filter
      // applies.
      return byDateRange(date, date);
    }

    @Nonnull
    public Query byDateRange(@Nullable LocalDate minDate, @Nullable LocalDate maxDate) {
      this.minDate = minDate;
      this.maxDate = maxDate;
      return this;
    }

    @Nonnull
    public Query limitTo(@Nullable Integer maxNumResults) {
      // Null removes the limit.
      this.maxNumResults = maxNumResults;
      return this;
    }
    
    @Nonnull
    public Query orderByDateDescending() {
      this.orderByDateDescending = true;
      return this;
    }
    
    @Nullable
    public <T extends Action> T fetchOne() {
      // Does not set a limit itself; callers add limitTo(1) to read a single row.
      List<Action> results = fetchAll();
      // Make sure the first element exists if we try to access it.
      return results.size() > 0 ? (T) results.get(0) : null;
    }

    @Nonnull
    public <T extends Action> List<T> fetchAll() {
      // The item type is changed without a check. A T that does not match the stored type fails
      // only when an element is used.
      List<Action> results = actionStore.findByQuery(this);

      // Match the caller's expected type.
      return CollectionUtils.changeListItemType(results);
    }

    @Nullable
    public Class<? extends Action> getType() {
      return type;
    }

    @Nullable
    public LocalDate getMinDate() {
      return minDate;
    }

    @Nullable
    public LocalDate getMaxDate() {
      return maxDate;
    }

    @Nullable
    public Integer getMaxNumResults() {
      return maxNumResults;
    }

    public boolean isOrderedByDateDescending() {
      return orderByDateDescending;
    }
  }
}
