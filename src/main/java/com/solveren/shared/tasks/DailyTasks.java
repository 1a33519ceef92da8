/*
 * Bundles one date's assignments with the actions not linked to any of them. fromUnfilteredActions
 * collects every action UUID linked by the assignments, keeps the actions whose UUID is not among
 * them in their original order, then drops weigh-ins logged during sign-up before building the
 * instance. A null assignments or unconsumed-actions list is left out when serialized.
 */
package com.solveren.shared.tasks;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.WeighInAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.threeten.bp.LocalDate;

/**
 * Holds a day's assignments together with the user's actions that are not linked to any assignment.
 */
public class DailyTasks {

    private final LocalDate date;
    @JsonInclude(JsonInclude.Include.NON_NULL) private final List<Assignment> assignments;
    @JsonInclude(JsonInclude.Include.NON_NULL) private final List<Action> unconsumedActions;

    /**
     * Example: assignments linking actions A and B, with actions A, C and a sign-up weigh-in D,
     * give unconsumed actions [C]. A null assignments or actions list causes a
     * NullPointerException in the loops.
     */
    public static DailyTasks fromUnfilteredActions(LocalDate date,
                                                   List<Assignment> assignments,
                                                   List<Action> actions) {
        List<Action> unconsumedActions = getUnconsumedActions(assignments, actions);

        List<Action> filteredUnconsumedActions = new ArrayList<>();
        for (Action action : unconsumedActions) {
            if (action instanceof WeighInAction && ((WeighInAction)action).isLoggedInSignupFlow()) {
                // Skip weigh-ins logged during the sign-up flow.
                continue;
            }
            filteredUnconsumedActions.add(action);
        }

        return new DailyTasks(date, assignments, filteredUnconsumedActions);
    }

    protected DailyTasks(@JsonProperty("date") LocalDate date,
                         @JsonProperty("assignments") List<Assignment> assignments,
                         @JsonProperty("unconsumedActions") List<Action> unconsumedActions) {
        this.date = date;
        this.assignments = assignments;
        this.unconsumedActions = unconsumedActions;
    }

    /**
     * @return actions not linked to any assignment
     */
    public List<Action> getUnconsumedActions() {
        return unconsumedActions;
    }

    public List<Assignment> getAssignments() {
        return assignments;
    }

    public LocalDate getDate() {
        return date;
    }

    protected static List<Action> getUnconsumedActions(
            List<Assignment> assignments, List<Action> actions) {

        List<Action> result = new ArrayList<Action>();
        // Collecting the UUIDs into a set first makes each membership test constant time instead
        // of scanning every assignment per action.
        Set<UUID> consumedActionUuids = collectConsumedActions(assignments);
        for (Action action : actions) {
            if (!consumedActionUuids.contains(action.getUuid())) {
                result.add(action);
            }
        }

        return result;
    }

    protected static Set<UUID> collectConsumedActions(List<Assignment> assignments) {
        Set<UUID> result = new HashSet<UUID>();
        for (Assignment assignment : assignments) {
            // UUIDs linked by several assignments are merged by the set, so an action counts as
            // consumed as soon as any assignment links it.
            result.addAll(assignment.getLinkedActions());
        }
        return result;
    }
}
