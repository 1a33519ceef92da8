/*
 * Process-wide singleton that wires an ActionStore and an AssignmentStore to one database and one
 * shared DataStoreSyncer. The Context constructor opens the app database, builds the device source
 * and then registers observers on the action store; the protected constructor does the wiring
 * without registering observers. It also builds DailyTasks for a date by fetching the assignments
 * and actions covering it and expanding the assignments with the actions they reference by uuid.
 */
package com.solveren.android.datastore;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.solveren.android.common.sqlite.SimpleAndroidSQLiteWrapper;
import com.solveren.android.datastore.observers.CalorieBudgetUpdaterObserver;
import com.solveren.android.datastore.observers.CoachBaseApiTrackerObserver;
import com.solveren.android.datastore.observers.ExternalDataSyncObserver;
import com.solveren.android.datastore.observers.SingleActionPerDayEnsurerPreStoreObserver;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.database.ISQLiteDatabase;
import com.solveren.shared.Platform;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.AssignmentUtils;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.actions.BloodPressureAction;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.tasks.DailyTasks;
import com.lorbebex.noom.trainer.database.NoomDatabase;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.threeten.bp.LocalDate;

/**
 * Entry point to the action and assignment stores.
 */
public class DataStore {

  /**
   * Created lazily by getInstance from the Context of the first caller.
   */
  private static DataStore instance;

  protected final ISQLiteDatabase db;
  protected final ActionStore actionStore;
  protected final AssignmentStore assignmentStore;
  protected final DataStoreSyncer dataStoreSyncer;

  /**
   * Observers are registered only after the delegated constructor has built both stores and the
   * syncer they may use.
   */
  private DataStore(Context context) {
    this(new SimpleAndroidSQLiteWrapper(context, NoomDatabase.getInstance(context).getWritableDatabase()), deviceSource(context));
    createAndWireUpObservers(context);
  }

  /**
   * The migration source copies platform, product and hashed device id from source, changing only
   * the migration marker. The syncer needs both stores, so it is created after them and then set
   * back on each store.
   */
  protected DataStore(ISQLiteDatabase db, Source source) {
    Source migrationSource = new Source(source.platform, source.product, source.hashedDeviceId, Source.MigrationSource.ANDROID);
    this.db = db;
    actionStore = new ActionStore(db, source, migrationSource);
    assignmentStore = new AssignmentStore(db, source, migrationSource);

    dataStoreSyncer = new DataStoreSyncer(assignmentStore, actionStore);
    actionStore.setSyncer(dataStoreSyncer);
    assignmentStore.setSyncer(dataStoreSyncer);
  }

  /**
   * Synchronized so concurrent first calls create a single instance; later calls ignore the
   * Context they pass.
   */
  public synchronized static DataStore getInstance(Context context) {
    if (instance == null)
      instance = new DataStore(context);
    return instance;
  }

  /**
   * Creates both stores' tables, each with its own create statements.
   */
  public static void createDatabaseTables(ISQLiteDatabase db) {
    ActionStore.createDatabaseTable(db);
    AssignmentStore.createDatabaseTable(db);
  }

  public ActionStore actions() {
    return actionStore;
  }

  public AssignmentStore assignments() {
    return assignmentStore;
  }

  /**
   * The raw device id from TelephonyManager is passed to fromUnhashedDeviceId along with the
   * platform and the configured product.
   */
  public static Source deviceSource(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = telephonyManager.getDeviceId();
    return Source.fromUnhashedDeviceId(Platform.ANDROID, AppConfiguration.get().getProduct(), deviceId);
  }

  /**
   * The assignments are expanded before DailyTasks is built, so it receives them with their
   * referenced actions attached.
   */
  public DailyTasks dailyTasks(LocalDate date) {
    List<Assignment> assignments = assignmentStore.query().byDate(date).fetchAll();
    List<Action> actions = actionStore.query().byDate(date).fetchAll();

    expandAssignments(assignments);
    return DailyTasks.fromUnfilteredActions(date, assignments, actions);
  }

  /**
   * The provider resolves uuids through the action store, which is how AssignmentUtils reaches
   * stored actions.
   */
  public void expandAssignments(List<Assignment> assignments) {
    AssignmentUtils.expandAssignments(assignments, new AssignmentUtils.IActionByUuidProvider() {
      @Override
      public List<Action> findByUuids(List<UUID> uuids) {
        return DataStore.this.actionStore.findByUuids(uuids);
      }
    });
  }

  public void expandAssignment(Assignment assignment) {
    expandAssignments(Collections.singletonList(assignment));
  }

  /**
   * Each action type gets its own SingleActionPerDayEnsurer instance; the post-store observers
   * with a null type are registered for every action, and the assignment store gets no observers
   * here.
   */
  private void createAndWireUpObservers(Context context) {
    actionStore.addPreStoreModifiedObserver(new SingleActionPerDayEnsurerPreStoreObserver(actions()), WeighInAction.class);
    actionStore.addPreStoreModifiedObserver(new SingleActionPerDayEnsurerPreStoreObserver(actions()), BloodPressureAction.class);

    actionStore.addPostStoreModifiedObserver(new ExternalDataSyncObserver(context), null);
    actionStore.addPostStoreModifiedObserver(new CoachBaseApiTrackerObserver(), null);
    actionStore.addPostStoreModifiedObserver(new CalorieBudgetUpdaterObserver(context), WeighInAction.class);
  }

}
