/*
 * A fixed COACH_INTRODUCTION task worth at most 15 Noom points.
 */
package com.lorbebex.noom.trainer.goals;

public class CoachIntroductionTask extends BaseTask {
    public CoachIntroductionTask() {
        super(TaskType.COACH_INTRODUCTION, 15);
    }
}
