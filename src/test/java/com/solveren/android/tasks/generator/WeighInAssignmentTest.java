/*
 * Counts the weigh-in assignments AssignmentGenerator produces for days after today, for a user
 * with a saved profile and a weight loss programme started with the value 90. Weigh-ins are
 * removed before and after each test because the store keeps them between tests, and the profile
 * table is cleared afterwards. Recording a weigh-in then shows which days still get one.
 */
package com.solveren.android.tasks.generator;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.lorbebex.noom.measurements.WeightMeasurementDataStore;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.assignments.WeighInAssignment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeighInAssignmentTest {

    private Context context;
    private WeightMeasurementDataStore weighIns;

    @After
    public void noUserLeft() {
        // Clears the profile and every weigh-in this test made, so the next test's setup starts
        // from nothing.
        new UserProfileTable(context).clearTable();
        for (MeasurementPoint point : weighIns.getAllMeasurementPoints()) {
            weighIns.remove(point.getUuid());
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        weighIns = new WeightMeasurementDataStore(context);
        // The data store outlives each test's application.
        for (MeasurementPoint point : weighIns.getAllMeasurementPoints()) {
            weighIns.remove(point.getUuid());
        }
        // A signed-up user: a profile and a weight loss programme under way.
        UserProfileTable profiles = new UserProfileTable(context);
        // Saving the latest or default profile gives the generator a profile row to read.
        profiles.saveProfileToDatabase(profiles.getLatestProfileOrDefault());
        new WeightlossSettings(context).startWeightLossProgram(90f);
    }

    /**
     * Gives the first day after today with the wanted weekday, at hour 10: the loop adds a day
     * before testing, so today never counts. Example: run on a Saturday, next(SATURDAY) gives the
     * Saturday a week later.
     */
    private static Calendar next(int dayOfWeek) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 10);
        do {
            day.add(Calendar.DAY_OF_YEAR, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek);
        return day;
    }

    private int weighInAssignments(Calendar day) {
        int count = 0;
        // Counts only WeighInAssignment instances among all assignments generated for that day.
        for (Assignment assignment : new AssignmentGenerator().generateForDay(context, day)) {
            if (assignment instanceof WeighInAssignment) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void weighInIsAssignedOnTheWeekendUnlessJustDone() {
        Calendar saturday = next(Calendar.SATURDAY);
        // Cloned so moving Sunday forward a day leaves Saturday unchanged.
        Calendar sunday = (Calendar) saturday.clone();
        sunday.add(Calendar.DAY_OF_YEAR, 1);

        assertEquals(1, weighInAssignments(saturday));
        assertEquals(1, weighInAssignments(sunday));
        // Monday is also assigned a weigh-in, while Wednesday gets none.
        assertEquals(1, weighInAssignments(next(Calendar.MONDAY)));
        assertEquals(0, weighInAssignments(next(Calendar.WEDNESDAY)));

        // Weighed in on Saturday: Sunday asks for nothing more, Saturday still does.
        weighIns.update(saturday.getTimeInMillis(), 80f);
        // The weigh-in is recorded at Saturday's own time in milliseconds, so Sunday sees it as
        // the day before.
        assertEquals(0, weighInAssignments(sunday));
        // Saturday still gets its assignment even though its weigh-in is recorded.
        assertEquals(1, weighInAssignments(saturday));
    }
}
