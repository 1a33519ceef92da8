/*
 * Assigns a weigh-in on Monday, Tuesday or Wednesday when enough days have passed since the last
 * one. The per-day minimum is 1, 2 and 3 days respectively. An unknown last weigh-in is treated as
 * seven days ago. Other weekdays never assign.
 */
package com.solveren.android.tasks.generator;

import android.content.Context;

import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.assignments.WeighInAssignment;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class HealthWeighInAssignmentGenerator implements IWeighInAssignmentGenerator {

    /**
     * Maps a Calendar weekday to the minimum days since the last weigh-in needed to assign one;
     * weekdays missing from the map get no assignment.
     */
    private static final Map<Integer, Integer> WEIGH_IN_DAYS = new CollectionUtils.MapBuilder<Integer, Integer>()
            .put(Calendar.MONDAY, 1)
            .put(Calendar.TUESDAY, 2)
            .put(Calendar.WEDNESDAY, 3)
            .getMap();

    @Nonnull
    private Context context;
    @Nonnull
    private NoomTrainerSettings noomTrainerSettings;


    public HealthWeighInAssignmentGenerator(@Nonnull Context context) {
        this.context = context;
        this.noomTrainerSettings = new NoomTrainerSettings(context);
    }

    @Override
    public void maybeAddAssignment(@Nonnull NoomUser noomUser, @Nonnull List<Assignment> assignments) {
        // Assign a weigh-in early in the week if at least the day's limit of days has passed since the last one.
        Calendar taskGenerationDate = noomUser.getTaskGenerationDate();
        Integer daysSinceWeighIn = (Integer)noomUser.getAttributeValue(NoomUserAttribute.DAYS_SINCE_WEIGH_IN);
        // Seven meets every limit in the map, so a user with no known weigh-in is assigned one on
        // each of the three days.
        if (daysSinceWeighIn == null) {
            // No known weigh-in; treat it as a week ago
            daysSinceWeighIn = 7;
        }
        // The lookup returns null for Thursday through Sunday, which skips the assignment below.
        Integer daysSinceWeighInLimit = WEIGH_IN_DAYS.get(taskGenerationDate.get(Calendar.DAY_OF_WEEK));
        // On Wednesday after a Monday weigh-in, 2 is below 3, so nothing is added. On Tuesday
        // after a Sunday weigh-in, 2 meets 2, so one is added.
        if (daysSinceWeighInLimit != null && daysSinceWeighIn >= daysSinceWeighInLimit) {
            assignments.add(new WeighInAssignment(DateUtils.getLocalDateFromCalendar(taskGenerationDate)));
        }
    }
}
