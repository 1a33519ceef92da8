/*
 * Named queries built on AssignmentStore.query(), with one instance created by each
 * AssignmentStore for itself. Besides plain fetches, it computes per-day completion flags over a
 * date range and deletes a range one assignment at a time through removeByUuid, so the store's
 * observers fire for each removal.
 */
package com.solveren.android.datastore;

import com.solveren.common.utils.LocalDateRange;
import com.solveren.shared.datastore.Assignment;

import java.util.List;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

public class AssignmentStoreQueries {

  @Nonnull
  private AssignmentStore assignmentStore;

  public AssignmentStoreQueries(AssignmentStore assignmentStore) {
    this.assignmentStore = assignmentStore;
  }

  /**
   * Uses overlap semantics, so assignments that start before startDate or end after endDate are
   * included.
   */
  public List<Assignment> getAllForDateRange(@Nonnull final LocalDate startDate, @Nonnull final LocalDate endDate) {
    return assignmentStore.query()
        .byDateRange(startDate, endDate)
        .fetchAll();
  }

  /**
   * Descending startDate with a limit of one yields the latest-starting assignment scoring at
   * least minScore, or null if there is none.
   */
  public Assignment getLatestAssignmentWithMinScore(float minScore) {
    return assignmentStore.query()
        .minScore(minScore)
        .orderByDateDescending()
        .limitTo(1)
        .fetchOne();
  }

  /**
   * Returned array will not be null nor contain any null elements.
   */
  @Nonnull
  public boolean[] areAllAssignmentsFinishedForDays(@Nonnull LocalDate startDate, @Nonnull LocalDate endDate) {
    // One flag per day, both ends inclusive: Mar 1 to Mar 3 gives numDays 2 and an array of 3,
    // with index 0 for startDate. A day stays true unless an assignment covering it has score <=
    // 0, so days with no assignments count as finished.
    List<Assignment> assignments = assignmentStore.query().byDateRange(startDate, endDate).fetchAll();
    int numDays = (int) (endDate.toEpochDay() - startDate.toEpochDay());
    boolean[] result = new boolean[numDays + 1];

    for (int i = 0; i < result.length; i++)
      result[i] = true;

    // Flags are ANDed: two assignments covering the same day with scores 1 and 0 leave that day
    // false.
    for (Assignment assignment : assignments) {
      for (LocalDate iDate : LocalDateRange.of(assignment.getStartDate(), assignment.getEndDate())) {
        LocalDateRange assignmentRange = LocalDateRange.of(assignment.getStartDate(), assignment.getEndDate());
        if (assignmentRange.isInRange(iDate)) {
          int offset = (int) (iDate.toEpochDay() - startDate.toEpochDay());
          // Assignments may extend beyond the requested range
          if (offset >= 0 && offset < result.length) {
            result[offset] &= assignment.getScore() > 0;
          }
        }
      }
    }

    return result;
  }

  /**
   * Each removeByUuid call looks the assignment up again before deleting it and notifying
   * observers.
   */
  public void deleteAllAssignmentsInDateRange(@Nonnull LocalDate startDate, @Nonnull LocalDate endDate) {
    List<Assignment> assignments = assignmentStore.queries().getAllForDateRange(startDate, endDate);
    for (Assignment assignment : assignments) {
      assignmentStore.removeByUuid(assignment.getUuid());
    }
  }

}
