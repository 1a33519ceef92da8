/*
 * A LOG_BLOOD_PRESSURE task worth at most 1 Noom point.
 */
package com.lorbebex.noom.trainer.goals;

public class LogBloodPressureTask extends BaseTask {

    public LogBloodPressureTask() {
        super(TaskType.LOG_BLOOD_PRESSURE, 1);
    }

}
