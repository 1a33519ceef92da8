package com.lorbebex.noom.trainer.goals.generation.generator;

public class EventBasedScheduler {

	// Scheduling rules:
	// Before daysBeforeSchedulingIsAllowed days have passed, scheduling is not allowed.
	// For the following daysToScheduleDaily days, scheduling is allowed every day.
	// After that, scheduling is allowed every schedulingIntervalAfterDailyPeriod days.
    private int daysBeforeSchedulingIsAllowed;
    private int daysToScheduleDaily;
    private int schedulingIntervalAfterDailyPeriod;

    public EventBasedScheduler(int daysBeforeSchedulingIsAllowed, int daysToScheduleDaily, int schedulingIntervalAfterDailyPeriod) {
        this.daysBeforeSchedulingIsAllowed = daysBeforeSchedulingIsAllowed;
        this.daysToScheduleDaily = daysToScheduleDaily;
        this.schedulingIntervalAfterDailyPeriod = schedulingIntervalAfterDailyPeriod;
    }

    public boolean isSchedulingAllowed(long daysSinceLastEvent) {
        boolean schedulingAllowed = true;
        if (daysSinceLastEvent < daysBeforeSchedulingIsAllowed) {
            schedulingAllowed = false;
        }
        else if (daysSinceLastEvent >= daysBeforeSchedulingIsAllowed + daysToScheduleDaily) {
            long intermittentDaysAfterDaily = (daysSinceLastEvent - (daysBeforeSchedulingIsAllowed + daysToScheduleDaily));
            // Counts days past the daily window and allows every Nth one. With (14, 2, 3): days 0
            // to 13 are blocked, 14 and 15 are allowed, then 18, 21, 24 and so on. The interval
            // must not be zero, or the modulo throws ArithmeticException.
            if ((intermittentDaysAfterDaily + 1) % schedulingIntervalAfterDailyPeriod != 0) {
                schedulingAllowed = false;
            }
        }
        return schedulingAllowed;
    }
}
