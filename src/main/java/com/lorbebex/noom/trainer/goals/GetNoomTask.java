/*
 * A GET_NOOM_GOAL task worth at most 10 Noom points.
 */
package com.lorbebex.noom.trainer.goals;

public class GetNoomTask extends Task {
    @Override
    public TaskType getType() { return TaskType.GET_NOOM_GOAL; }
    @Override
    public int getMaxNoomPoints() { return 10; }
}
