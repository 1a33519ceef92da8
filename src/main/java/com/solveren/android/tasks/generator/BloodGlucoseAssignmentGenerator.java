/*
 * Adds at most one blood glucose assignment, dated to the user's task generation date. It reads
 * the user's day count since curriculum start and returns early in three cases: that count is
 * missing or negative; the curriculum neither uses device-or-manual glucose tracking nor is named
 * DBMKO; or it is the first day. Otherwise it appends one assignment to the caller's list.
 */
package com.solveren.android.tasks.generator;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.assignments.BloodGlucoseAssignment;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;

import java.util.List;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

public class BloodGlucoseAssignmentGenerator {

    // Blood glucose assignments are given from day two of the curriculum onwards for curricula that track
    // blood glucose.

    private static final int DAY_TWO_IN_CURRICULUM = 1;

    public static void maybeAddAssignments(
            @Nonnull CurriculumConfigurationManager curriculumConfigurationManager,
            @Nonnull NoomUser noomUser, @Nonnull List<Assignment> assignments) {

        CurriculumConfiguration curriculumConfiguration = curriculumConfigurationManager.getCurriculumConfiguration();
        // The attribute value is cast to Integer; a null here is handled by the next check as not
        // yet started.
        Integer daysSinceCurriculumStart = (Integer)noomUser.getAttributeValue(curriculumConfigurationManager.daysSinceCurriculumStartNoomUserAttribute());

        boolean isBeforeCurriculumStart = daysSinceCurriculumStart == null || daysSinceCurriculumStart < 0;
        if (isBeforeCurriculumStart) {
            return;
        }

        // The name is null-checked so an unnamed curriculum never counts as DBMKO; DBMKO gets
        // assignments whatever its tracking mode.
        boolean isDBMKO = curriculumConfigurationManager.getCurriculumName() != null &&  curriculumConfigurationManager.getCurriculumName().equals(Curriculum.DBMKO.name());
        if ((curriculumConfiguration.bloodGlucoseTrackingMode !=
                CurriculumConfiguration.BloodGlucoseTrackingMode.IHEALTH_DEVICE_OR_MANUAL) && !isDBMKO) {
            return;
        }

        // Day counts start at 0, so a count of 0 returns here and a count of 1, the second day,
        // goes on to add the assignment.
        if (daysSinceCurriculumStart < DAY_TWO_IN_CURRICULUM) {
            return;
        }

        LocalDate date = DateUtils.getLocalDateFromCalendar(noomUser.getTaskGenerationDate());
        assignments.add(new BloodGlucoseAssignment(date));
    }
}
