/*
 * Adds a blood pressure assignment on fixed days of each curriculum week, but only when the
 * curriculum's tracking mode is device-or-manual. It splits the zero-based day count since
 * curriculum start into a one-based week and day. It then checks the day against the first-week
 * list or the later-weeks list. A missing or negative count adds nothing.
 */
package com.solveren.android.tasks.generator;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.assignments.BloodPressureAssignment;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;

import java.util.List;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

public class BloodPressureAssignmentGenerator {

    // Blood pressure assignments are given for curricula that track blood pressure: on days 2 and 4 of the
    // first week, and on days 1, 3 and 4 of every following week.

    private static final int[] FIRST_WEEK_MEASUREMENT_DAYS = {2,4};
    /**
     * Day numbers in both arrays are one-based days within a seven-day curriculum week, not
     * calendar weekdays.
     */
    private static final int[] ONWARD_MEASUREMENT_DAYS = {1,3,4};
    public static void maybeAddAssignment(
            @Nonnull CurriculumConfigurationManager curriculumConfigurationManager,
            @Nonnull NoomUser noomUser, @Nonnull List<Assignment> assignments) {

        CurriculumConfiguration curriculumConfiguration = curriculumConfigurationManager.getCurriculumConfiguration();
        Integer daysSinceCurriculumStart = (Integer)noomUser.getAttributeValue(curriculumConfigurationManager.daysSinceCurriculumStartNoomUserAttribute());

        CurriculumConfiguration.BloodPressureTrackingMode trackingType = curriculumConfiguration.bloodPressureTrackingMode;
        // Despite the variable name, this matches the device-or-manual mode; every other mode
        // returns before the day count is examined.
        boolean isTrackByHand = trackingType == CurriculumConfiguration.BloodPressureTrackingMode.IHEALTH_DEVICE_OR_MANUAL;

        // Only set assignment if tracking, otherwise return ASAP

        if (!isTrackByHand) {
            return;
        }

        boolean isBeforeCurriculumStart = daysSinceCurriculumStart == null || daysSinceCurriculumStart < 0;
        if (isBeforeCurriculumStart) {
            return;
        }

        // For example, count 0 gives week 1 day 1, which is not in {2,4}, so nothing is added.
        // Count 8 gives week 2 day 2, not in {1,3,4}, so nothing is added. Count 9 gives week 2
        // day 3, which adds an assignment.
        int curriculumWeek = daysSinceCurriculumStart / 7 + 1;
        int curriculumDay = daysSinceCurriculumStart % 7 + 1; // week and day numbers start from 1 not 0

        int[] assignmentDays = ONWARD_MEASUREMENT_DAYS;
        if (curriculumWeek == 1) {
            assignmentDays = FIRST_WEEK_MEASUREMENT_DAYS;
        }

        boolean shouldAddAssignment = false;
        // The loop stops at the first matching day, so at most one assignment is added.
        for (int assignmentDay : assignmentDays) {
            if (curriculumDay == assignmentDay) {
                shouldAddAssignment = true;
                break;
            }
        }

        if (shouldAddAssignment) {
            LocalDate date = DateUtils.getLocalDateFromCalendar(noomUser.getTaskGenerationDate());
            assignments.add(new BloodPressureAssignment(date));
        }
    }
}
