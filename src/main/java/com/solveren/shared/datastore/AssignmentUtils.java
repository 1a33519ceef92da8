/*
 * Turns each assignment's linked action UUIDs into Action objects through a lookup the caller
 * supplies, and orders assignments by last-modified time to pick the newest. Sorting changes the
 * order of the caller's own list.
 */
package com.solveren.shared.datastore;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AssignmentUtils {

    /**
     * The lookup receives the assignment's linked-UUID list, and its result is stored unchanged as
     * the expanded actions.
     */
    public interface IActionByUuidProvider {
        List<Action> findByUuids(List<UUID> uuids);
    }

    public static void expandAssignments(List<Assignment> assignments, IActionByUuidProvider provider) {
        for (Assignment assignment : assignments) {
            expandAssignment(assignment, provider);
        }
    }

    private static void expandAssignment(Assignment assignment, IActionByUuidProvider provider) {
        List<UUID> uuids = assignment.getLinkedActions();
        // Assignments with no linked UUIDs skip the lookup and keep the expanded list they already
        // had.
        if (uuids.size() > 0) {
            List<Action> actions = provider.findByUuids(uuids);
            assignment.setExpandedActions(actions);
        }
    }

    public static void sortAssignmentsInAscendingOrderByTimeUpdated(@Nonnull List<? extends Assignment> assignments) {
        Collections.sort(assignments, new Comparator<Assignment>() {
            @Override
            public int compare(Assignment lhs, Assignment rhs) {
                return lhs.getTimeUpdated().compareTo(rhs.getTimeUpdated());
            }
        });
    }

    @Nullable
    public static <T extends Assignment> T getLatestAssignment(@Nonnull List<T> assignments) {
        if (assignments.isEmpty()) {
            return null;
        }

        // Collections.sort is stable, so among equal timeUpdated values the one that came last in
        // the input is returned.
        sortAssignmentsInAscendingOrderByTimeUpdated(assignments);
        return assignments.get(assignments.size() - 1);
    }
}
