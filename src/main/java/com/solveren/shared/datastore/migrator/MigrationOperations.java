/*
 * Pairs lists of action and assignment operations, each tagging an operand as created, updated or
 * removed.
 */
package com.solveren.shared.datastore.migrator;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;

import java.util.Collections;
import java.util.List;

public class MigrationOperations
{
    public final List<Operation<Action>> actions;
    public final List<Operation<Assignment>> assignments;

    public MigrationOperations(
            List<Operation<Action>> actions,
            List<Operation<Assignment>> assignments
    )
    {
        // These are read-only views over the given lists. Callers cannot modify the lists through
        // these fields, but later changes to the original lists still show through.
        this.actions = Collections.unmodifiableList(actions);
        this.assignments = Collections.unmodifiableList(assignments);
    }

    public enum OperationType
    {
        CREATE,
        UPDATE,
        REMOVE
    }

    public static final class Operation<TOperandType>
    {
        public final OperationType type;
        public final TOperandType operand;

        public Operation(OperationType type, TOperandType operand)
        {
            this.type = type;
            this.operand = operand;
        }
    }
}
