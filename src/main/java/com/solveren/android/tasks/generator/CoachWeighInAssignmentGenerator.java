/*
 * Decides whether to assign a weigh-in from the weekday of the task generation date and the days
 * since the user's last weigh-in. Saturday always assigns. Sunday and Monday assign only if the
 * last weigh-in is older than a threshold or unknown. At most one assignment is appended.
 */
package com.solveren.android.tasks.generator;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.assignments.WeighInAssignment;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.Calendar;
import java.util.List;

import javax.annotation.Nonnull;

public class CoachWeighInAssignmentGenerator implements IWeighInAssignmentGenerator {

    @Nonnull
    private Context context;


    public CoachWeighInAssignmentGenerator(@Nonnull Context context) {
        this.context = context;
    }

    @Override
    public void maybeAddAssignment(@Nonnull NoomUser noomUser, @Nonnull List<Assignment> assignments) {
        Integer daysSinceWeighIn = (Integer)noomUser.getAttributeValue(NoomUserAttribute.DAYS_SINCE_WEIGH_IN);
        Calendar taskGenerationDate = noomUser.getTaskGenerationDate();
        // The weekday comes from the task generation calendar, not the current time.
        int taskGenDayOfWeek = taskGenerationDate.get(Calendar.DAY_OF_WEEK);

        // Weigh in on Saturday, and on Sunday and Monday if the user hasn't weighed in recently
        boolean isSaturday = taskGenDayOfWeek == Calendar.SATURDAY;
        // If the last weigh-in was Saturday, the count on Sunday is 1 and nothing is added. A null
        // count means no known weigh-in and always assigns.
        boolean isSunday = taskGenDayOfWeek == Calendar.SUNDAY && (daysSinceWeighIn == null || daysSinceWeighIn > 1);
        // A Saturday weigh-in gives 2 on Monday, so nothing is added. A Friday weigh-in gives 3,
        // so a weigh-in is assigned.
        boolean isMonday = taskGenDayOfWeek == Calendar.MONDAY && (daysSinceWeighIn == null || daysSinceWeighIn > 2);
        boolean shouldWeighInToday =  isSaturday || isSunday || isMonday ;

        if (shouldWeighInToday) {
            assignments.add(new WeighInAssignment(DateUtils.getLocalDateFromCalendar(taskGenerationDate)));
        }
    }
}
