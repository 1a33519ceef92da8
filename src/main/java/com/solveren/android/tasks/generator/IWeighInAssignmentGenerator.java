/*
 * A weigh-in rule that may append one assignment for the user's task generation date to a shared
 * list.
 */
package com.solveren.android.tasks.generator;

import com.solveren.shared.datastore.Assignment;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;

import java.util.List;

import javax.annotation.Nonnull;

public interface IWeighInAssignmentGenerator {
    void maybeAddAssignment(@Nonnull NoomUser noomUser, @Nonnull List<Assignment> assignments);
}
