/*
 * Robolectric tests of weight weigh-ins, run against the 80 kg goal that setUp creates. Points go
 * into the WeightMeasurementDataStore and are read back. A WeightGraphDataConfig turns them into
 * GraphData, which is checked for the goal, the last point and where the goal dot sits. The last
 * test drives the measurement input screen through its unit tape and value tape, then checks the
 * kilograms stored when the value button is tapped. setUp empties the store first, so each test
 * counts only its own points.
 */
package com.lorbebex.noom.measurements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.measurements.graph.GraphData;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;
import com.lorbebex.resources.R;
import com.solveren.common.android.ui.horizontalpicker.ValuePickerView;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.ui.measurements.MeasurementInputFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest {

    private Context context;
    private WeightMeasurementDataStore weighIns;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The store is built on the test application's context; the loop below is what keeps
        // earlier tests' points out of the counts.
        weighIns = new WeightMeasurementDataStore(context);
        // The data store outlives each test's application.
        for (MeasurementPoint point : weighIns.getAllMeasurementPoints()) {
            // Points are removed by uuid, so each stored point needs a uuid of its own.
            weighIns.remove(point.getUuid());
        }
        // A 90 kg start, 10 kg to lose in 20 weeks: the goal is 80 kg at 0.5 kg a week.
        WeightlossSettings program = new WeightlossSettings(context);
        program.startWeightLossProgram(90f);
        program.setWeightLossGoalInKgAndDurationInWeeks(10f, 20f);
    }

    /**
     * Moves the current time back by whole calendar days and keeps the time of day. Calendar.add
     * carries across month and year ends, so daysAgo(60) is a date about two months back.
     */
    private static long daysAgo(int days) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, -days);
        return time.getTimeInMillis();
    }

    @Test
    public void weighInIsStoredReadBackAndGraphedAgainstTheGoal() {
        weighIns.update(daysAgo(0), 85f);

        List<MeasurementPoint> points = weighIns.getAllMeasurementPoints();
        assertEquals(1, points.size());
        assertEquals(85f, points.get(0).metricValue, 0.001f);
        // The stored time is the start of the day, not the moment passed to update, so the time of
        // day from daysAgo(0) is dropped.
        assertEquals(DateUtils.getBeginningOfDay(Calendar.getInstance()).getTimeInMillis(), points.get(0).time);

        WeightGraphDataConfig pounds = new WeightGraphDataConfig(context, WeightConversionUtils.UnitType.POUNDS);
        // The goal is held in kilograms even in a pounds config: 90 kg start minus 10 kg to lose.
        assertEquals(80f, pounds.getMetricGoalValue(), 0.001f);
        // 85 kg × 2.2046 ≈ 187.39 lbs, within the 0.1 tolerance.
        assertEquals(187.4f, pounds.getDisplayValue(85f), 0.1f);
        // Converting the display value back must return the same kilograms, to within 0.01.
        assertEquals(85f, pounds.getMeasurementValue(pounds.getDisplayValue(85f)), 0.01f);

        GraphData graph = new GraphData(context, points, pounds, true);
        assertEquals(85f, graph.getLastMeasurementPoint().metricValue, 0.001f);
        // 85 kg is still above the 80 kg goal.
        assertFalse(graph.hasReachedGoal());
    }

    @Test
    public void oneWeighInADayAndTheGoalCountsAsReachedOnceCrossed() {
        weighIns.update(daysAgo(6), 82f);
        weighIns.update(daysAgo(0), 81f);
        // A second weigh-in on the same day replaces the first.
        weighIns.update(daysAgo(0), 79f);

        List<MeasurementPoint> points = weighIns.getAllMeasurementPoints();
        // Two points are stored, six days ago and today; the 81 kg weigh-in did not survive.
        assertEquals(2, points.size());
        GraphData graph = new GraphData(context, points, new WeightGraphDataConfig(context, WeightConversionUtils.UnitType.KILOGRAMS), true);
        assertEquals(79f, graph.getLastMeasurementPoint().metricValue, 0.001f);
        // 79 kg is below the 80 kg goal.
        assertTrue(graph.hasReachedGoal());
    }

    @Test
    public void aGoalAboveEveryWeighInIsDrawnOnTheFirstWeighIn() {
        // Both weigh-ins are already under the 80 kg goal, so the goal lies above every point.
        weighIns.update(daysAgo(60), 78f);
        weighIns.update(daysAgo(0), 77f);

        GraphData graph = new GraphData(context, weighIns.getAllMeasurementPoints(), new WeightGraphDataConfig(context, WeightConversionUtils.UnitType.KILOGRAMS), true);
        // Dot positions are worked out for the given 480×800 rectangle; getDots and getGoalDot are
        // read only after this call.
        graph.updateDots(new Rect(0, 0, 480, 800));
        assertTrue(graph.hasReachedGoal());
        assertEquals(graph.getDots().get(0).getX(), graph.getGoalDot().getX());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWeighInPickedInStonesOnTheTapeStoresTheKilogramsItNames() {
        // AppStart.land starts the activity the intent names; the views below are looked up in
        // that activity.
        Activity input = AppStart.land(MeasurementInputFragment.getMeasurementInputIntent(context, MeasurementType.WEIGHT));
        ValuePickerView units = input.findViewById(R.id.unit_picker);
        ValuePickerView tape = input.findViewById(R.id.value_picker);
        TextView value = input.findViewById(R.id.picker_value_button);

        // The screen opens at 80 kg, 176.4 lbs: in stones ("st", the unit tape's third) the tape stands at 176 lbs.
        touch(units.findViewHolderForAdapterPosition(2).itemView);
        // 176 lbs is 12 × 14 + 8, shown as stones and pounds.
        assertEquals("12 st 8 lbs", value.getText().toString());
        // Three pounds further on the tape: 179 lbs.
        touch(tape.findViewHolderForAdapterPosition(tape.getCurrentSelectedPosition() + 3).itemView);
        // 179 lbs is 12 × 14 + 11.
        assertEquals("12 st 11 lbs", value.getText().toString());

        AppStart.tap(value);
        List<MeasurementPoint> points = weighIns.getAllMeasurementPoints();
        assertEquals(1, points.size());
        // The store keeps kilograms: 179 lbs converts to about 81.19 kg.
        assertEquals(WeightConversionUtils.convertPoundsToKilograms(179f), points.get(0).metricValue, 0.01f);
    }

    /** A finger's tap on an item of a tape, then the time the tape takes to bring the item to its middle. */
    private static void touch(View item) {
        AppStart.touch(item);
        // idleFor runs the main looper's tasks that fall due within the next two seconds, so the
        // value text has settled before it is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
