/*
 * A LOG_BLOOD_GLUCOSE task worth at most 1 Noom point.
 */
package com.lorbebex.noom.trainer.goals;

public class LogBloodGlucoseTask extends BaseTask {
    public LogBloodGlucoseTask() {
        super(TaskType.LOG_BLOOD_GLUCOSE, 1);
    }
}
