package com.solveren.android.datastore;

import com.solveren.shared.datastore.Action;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.LocalDate;

/**
 * Thin shorthands over ActionStore.query(); each builds a fresh Query.
 */
public class ActionStoreQueries {
  @Nonnull
  private ActionStore actionStore;

  ActionStoreQueries(@Nonnull ActionStore actionStore) {
    this.actionStore = actionStore;
  }

  // General query methods, these are really just shorthand methods for the query object.
  // See `ActionStore.query()`.
  @Nonnull
  public <T extends Action> List<T> getAllOfType(@Nonnull Class<T> type) {
    return getAllOfType(type, false);
  }

  @Nonnull
  public <T extends Action> List<T> getAllOfType(@Nonnull Class<T> type, boolean orderByDateDescending) {
    ActionStore.Query query = actionStore.query().byType(type);
    if (orderByDateDescending) {
      query.orderByDateDescending();
    }
    return query.fetchAll();
  }

  @Nonnull
  public <T extends Action> List<T> getAllActionsOfTypeForDate(@Nullable Class<T> type, @Nullable LocalDate date) {
      // A null type or null date drops that filter, so passing both null returns every action.
      return actionStore.query().byType(type).byDate(date).fetchAll();
  }

  @Nonnull
  public <T extends Action> List<T> getAllOfTypeForDateRange(@Nonnull Class<T> type, @Nonnull LocalDate minDate, @Nonnull LocalDate maxDate) {
      return actionStore.query().byType(type).byDateRange(minDate, maxDate).fetchAll();
  }

  @Nonnull
  public <T extends Action> List<T> getLastNOfTypeDescending(@Nonnull Class<T> type, int n) {
      return actionStore.query()
              .byType(type)
              .limitTo(n)
              .orderByDateDescending()
              .fetchAll();
  }

  // Convenience methods for getting actions, these are just shorthand methods for the query object
  // See `ActionStore.query()`.
  @Nullable
  public <T extends Action> T getLatestOfType(@Nonnull Class<T> type) {
      // A null maxDate means no upper bound, giving the latest action of the type overall.
      return getLatestOfTypeForOrPriorToDate(type, null);
  }

  /**
   * Returns the action of the given type with the most recent date on or before maxDate.
   */
  @Nullable
  public <T extends Action> T getLatestOfTypeForOrPriorToDate(@Nonnull Class<T> type, @Nullable LocalDate maxDate) {
    // Limited to one row in SQL, so only the newest match is read and rebuilt from JSON.
    return actionStore.query()
        .byType(type)
        .byDateRange(null, maxDate)
        .orderByDateDescending()
        .limitTo(1)
        .fetchOne();
  }
}
