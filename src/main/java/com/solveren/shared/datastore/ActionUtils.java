/*
 * Sorts actions by last-modified time and picks the most recently updated one.
 * getLatestUpdatedAction reuses the in-place ascending sort, so it also reorders the caller's
 * list.
 */
package com.solveren.shared.datastore;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ActionUtils {
    public static void sortActionsInAscendingOrderByTimeUpdated(@Nonnull List<? extends Action> actions) {
        Collections.sort(actions, new Comparator<Action>() {
            @Override
            public int compare(Action lhs, Action rhs) {
                // Throws NullPointerException if any action has a null timeUpdated, which can
                // happen when the protected constructor is used.
                return lhs.getTimeUpdated().compareTo(rhs.getTimeUpdated());
            }
        });
    }

    @Nullable
    public static <T extends Action> T getLatestUpdatedAction(@Nonnull List<T> actions) {
        if (actions.isEmpty()) {
            return null;
        }

        sortActionsInAscendingOrderByTimeUpdated(actions);
        return actions.get(actions.size() - 1);
    }
}
