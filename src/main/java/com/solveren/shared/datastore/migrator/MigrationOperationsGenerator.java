/*
 * Builds the datastore operations that replace a user's current actions and assignments with data
 * converted from a legacy source. The public generateMigrationOperations gets converted legacy
 * data through a LegacyDataProvider. It then reads the current records of the subclass-chosen
 * action and assignment types through an ActionsAndAssignmentsProvider, computes REMOVE and CREATE
 * operations, and passes them to MigrationOperationsValidator. A per-call proxy adds user, access
 * code, date and migrator name to the shared MigrationValidationErrorHandler. The provider and
 * validator can therefore report errors with only severity, message and object. Concrete
 * subclasses only supply the two record types.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.migrator.MigrationOperations.Operation;
import com.solveren.shared.datastore.migrator.MigrationOperations.OperationType;
import com.solveren.shared.datastore.migrator.filter.MigrationFilter;
import com.solveren.shared.datastore.migrator.validator.MigrationOperationsValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.LocalDate;

/**
 * This class generates operations to query the current state of the datastore and then create the
 * operations needed to represent the data from a legacy source to the datastore.
 */
public abstract class MigrationOperationsGenerator {
  @Nonnull
  private LegacyDataProvider legacyDataProvider;
  /**
   * When null, no filtering happens and every converted action and assignment becomes a CREATE
   * operation.
   */
  @Nullable
  private MigrationFilter migrationFilter;
  @Nonnull
  private ActionsAndAssignmentsProvider actionsAndAssignmentsProvider;
  @Nonnull
  private MigrationValidationErrorHandler migrationValidationErrorHandler;


  protected MigrationOperationsGenerator(
      @Nonnull LegacyDataProvider legacyDataProvider,
      @Nullable MigrationFilter migrationFilter,
      @Nonnull ActionsAndAssignmentsProvider actionsAndAssignmentsProvider,
      @Nonnull MigrationValidationErrorHandler errorHandler) {
    this.legacyDataProvider = legacyDataProvider;
    this.migrationFilter = migrationFilter;
    this.actionsAndAssignmentsProvider = actionsAndAssignmentsProvider;
    this.migrationValidationErrorHandler = errorHandler;
  }

  /**
   * The steps run in a fixed order: legacy data is fetched, then the current state is read, and
   * validation sees only the finished operations. The method itself does not look at what validate
   * reports; it returns the same operations object it built.
   */
  @Nonnull
  public MigrationOperations generateMigrationOperations(final long userId, @Nullable final String accessCode, @Nonnull final LocalDate date, @Nonnull final String migratorName) {

    // Created on each call so that every reported error carries this call's userId, accessCode,
    // date and migratorName, which the narrower proxy interface cannot pass on its own.
    final MigrationValidationErrorHandlerProxy errorHandler = new MigrationValidationErrorHandlerProxy() {
        @Override
        public void handleError(@Nonnull MigrationValidationErrorHandler.Severity severity, @Nonnull String error,
                @Nullable Object objectFailedValidation) {
          migrationValidationErrorHandler.handleError(userId, accessCode, date, migratorName, severity, error, objectFailedValidation);
        }
    };

    //retrieve legacy source data
    ConvertedData convertedData = legacyDataProvider.getConvertedData(userId, accessCode, date, errorHandler);

    //retrieve current source state
    final Class<? extends Action> actionType = getActionType();
    // Only records of the subclass's action and assignment types are read, so each subclass
    // removes and replaces only its own kind of data.
    final List<Action> currentActions = actionsAndAssignmentsProvider.getActions(actionType, accessCode, date);
    final Class<? extends Assignment> assignmentType = getAssignmentType();
    final List<Assignment> currentAssignments = actionsAndAssignmentsProvider.getAssignments(assignmentType, accessCode, date);

    //compute the migration operations
    MigrationOperations operations = generateMigrationOperations(convertedData.actions, convertedData.assignments, currentActions, currentAssignments);

    //validate the operations
    MigrationOperationsValidator.validate(operations, date, errorHandler);
    return operations;
  }

  /**
   * The algorithm is the following:
   *
   * <pre>
   * 1)
   * If there is a server action or a server assignment in the current data state, return an empty MigrationOperations
   *
   * 2)
   * Delete all current actions and assignments listed in the current data state if any exists and filter the legacy data
   *
   * 3)
   * Upload the filtered legacy data
   *
   * </pre>
   *
   * @return the migration operations needed
   */
  @Nonnull
  protected MigrationOperations generateMigrationOperations(
      @Nonnull List<Action> convertedActions,
      @Nonnull List<Assignment> convertedAssignments,
      @Nonnull List<Action> currentActions,
      @Nonnull List<Assignment> currentAssignments) {

	//1)
    for (Action a : currentActions) {
      // A single server-sourced action or assignment anywhere in the current state cancels the
      // whole migration: both operation lists come back empty, so nothing is removed or created.
      if (a.getSource().migrationSource == Source.MigrationSource.SERVER) {
        return new MigrationOperations(Collections.<MigrationOperations.Operation<Action>> emptyList(), Collections.<MigrationOperations.Operation<Assignment>> emptyList());
      }
    }

    for (Assignment a : currentAssignments) {
      if (a.getSource().migrationSource == Source.MigrationSource.SERVER) {
        return new MigrationOperations(Collections.<MigrationOperations.Operation<Action>> emptyList(), Collections.<MigrationOperations.Operation<Assignment>> emptyList());
      }
    }

	//2)
    List<Operation<Action>> actionOperationList = new ArrayList<MigrationOperations.Operation<Action>>();
    List<Operation<Assignment>> assignmentOperationList = new ArrayList<MigrationOperations.Operation<Assignment>>();

    // Removes are added first, so in each list every existing record's REMOVE precedes the new
    // CREATEs, and an empty current state gives only CREATEs. Example: 2 current actions and 3
    // converted actions with the latest-only filter give REMOVE, REMOVE, CREATE.
    actionOperationList.addAll(createOperations(OperationType.REMOVE, currentActions));
    assignmentOperationList.addAll(createOperations(OperationType.REMOVE, currentAssignments));

    // The filter keeps its results in its own fields, so filter must run before the two getters,
    // and one filter instance serves every call on this generator.
    if (migrationFilter != null) {
      //filter the selected data if needed
      migrationFilter.filter(convertedActions, convertedAssignments);
      convertedActions = migrationFilter.getFilteredActions();
      convertedAssignments = migrationFilter.getFilteredAssignments();
    }

    // Runs after filtering so each assignment is updated against the actions that will actually be
    // created, not the unfiltered list.
    for (Assignment legacyAssignment : convertedAssignments) {
      //update the assignment to use the Derived action
      legacyAssignment.update(convertedActions);
    }

	//3)
    actionOperationList.addAll(createOperations(OperationType.CREATE, convertedActions));
    assignmentOperationList.addAll(createOperations(OperationType.CREATE, convertedAssignments));

    return new MigrationOperations(actionOperationList, assignmentOperationList);
  }

  /**
   * Wraps each item in an Operation of the given type, keeping input order; an empty list gives an
   * empty result.
   */
  @Nonnull
  private <T> List<Operation<T>> createOperations(@Nonnull OperationType operationType, @Nonnull List<T> itemList) {
    List<Operation<T>> list = new ArrayList<MigrationOperations.Operation<T>>();
    for (T item : itemList) {
      list.add(new Operation<T>(operationType, item));
    }
    return list;
  }

  /**
   * The returned class is what getAssignments is asked for, limiting which current assignments are
   * removed.
   */
  @Nonnull
  protected abstract Class<? extends Assignment> getAssignmentType();

  @Nonnull
  protected abstract Class<? extends Action> getActionType();

  /**
   * Reads the records already in the datastore for one record type, access code and date.
   */
  public interface ActionsAndAssignmentsProvider {
    @Nonnull
    List<Action> getActions(@Nonnull Class<? extends Action> type, @Nonnull String accessCode, @Nonnull LocalDate date);

    @Nonnull
    List<Assignment> getAssignments(@Nonnull Class<? extends Assignment> type, @Nonnull String accessCode, @Nonnull LocalDate date);
  }

  public interface LegacyDataProvider {
    /**
     * retrieve legacy data in the source system in the converted format.
     */
    @Nonnull
    ConvertedData getConvertedData(long userId, @Nullable String accessCode, @Nonnull LocalDate date, @Nonnull MigrationValidationErrorHandlerProxy errorHandler);

    @Nonnull
    Set<LocalDate> getSetOfDatesToMigrate();
  }

  /**
   * Narrowed handler given to the provider and validator; the implementation built per call adds
   * that call's context before forwarding.
   */
  public interface MigrationValidationErrorHandlerProxy {
    void handleError(@Nonnull MigrationValidationErrorHandler.Severity severity, @Nonnull String error, @Nullable Object objectFailedValidation);
  }

  public interface MigrationValidationErrorHandler {
    enum Severity {
      WARNING, ERROR
    }
    void handleError(long userId, @Nullable String accessCode, @Nullable LocalDate date, @Nonnull String migratorName, @Nonnull MigrationValidationErrorHandler.Severity severity, @Nonnull String error, @Nullable Object objectFailedValidation);
  }

  /**
   * Holds converted legacy records. The no-argument constructor creates empty growable lists,
   * while the two-list constructor keeps the given lists as they are, so addAll writes into the
   * caller's lists.
   */
  public static class ConvertedData {
    @Nonnull
    public final List<Action> actions;
    @Nonnull
    public final List<Assignment> assignments;

    public ConvertedData() {
      this.actions = new ArrayList<>();
      this.assignments = new ArrayList<>();
    }

    public ConvertedData(@Nonnull List<Action> actions, @Nonnull List<Assignment> assignments){
      this.actions = actions;
      this.assignments = assignments;
    }

    /**
     * Appends the other instance's actions and assignments, letting results from several legacy
     * sources be merged into one.
     */
    public void addAll(@Nonnull ConvertedData c) {
      this.actions.addAll(c.actions);
      this.assignments.addAll(c.assignments);
    }
  }

}
