/*
 * Stores weigh-ins through DataStore and drives the weight input screen and the weigh-in feedback
 * screen. The feedback screen is built from an intent that carries the latest measurement point.
 * Before each test the database and DataStore singletons are cleared, so weigh-ins from one test
 * do not carry into the next. The first test enters a weight on the picker, checks the stored
 * action and follows the feedback button to the weight graph. The second reaches the goal on a
 * first feedback screen, then checks that a smaller change shows the maintained title and no new
 * dialog.
 */
package com.solveren.wlc.ui.measurements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.host.AppStart;
import com.lorbebex.noom.measurements.MeasurementType;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.resources.R;
import com.solveren.android.datastore.DataStore;
import com.solveren.common.android.ui.horizontalpicker.WeightPicker;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.wlc.ui.HomeActivity;
import com.solveren.wlc.ui.NavDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.threeten.bp.LocalDate;

import java.util.List;

/** Measurement input: a weigh-in entered on its screen is stored and answered by the feedback screen, which congratulates once on reaching the goal. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest {

    /**
     * Set in freshDevice before each test.
     */
    private Application app;

    @Before
    public void freshDevice() {
        AppStart.giveTheDeviceFreeStorage();
        AppStart.giveTheDeviceAPhoneId();
        app = RuntimeEnvironment.getApplication();
        // The database and the store on it are opened once a process; each test starts with fresh ones.
        ReflectionHelpers.setStaticField(NoomDatabase.class, "theDatabase", null);
        ReflectionHelpers.setStaticField(DataStore.class, "instance", null);
    }

    private void weighIn(int daysAgo, float kg) {
        // Weigh-ins are dated relative to today, so the one with the fewest days ago is the
        // latest.
        DataStore.getInstance(app).actions().store(new WeighInAction(LocalDate.now().minusDays(daysAgo), kg));
    }

    private Activity feedbackFor(float kg) {
        // The feedback screen reads the latest point from this extra, in the same form the input
        // screen passes it.
        Intent intent = new Intent(app, WeighInFeedbackActivity.class)
                .putExtra(MeasurementInputFragment.LATEST_MEASUREMENT_POINT, new MeasurementPoint(kg, System.currentTimeMillis()));
        Activity feedback = Robolectric.buildActivity(WeighInFeedbackActivity.class, intent).setup().get();
        // Idling the main looper runs the work the screen queued during setup, including any
        // dialog it posts.
        shadowOf(Looper.getMainLooper()).idle();
        return feedback;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weighInEnteredIsStoredAndTheFeedbackScreenShowsTheLoss() {
        // A weigh-in three days old gives the picker its starting value and a baseline: going from
        // 80 to 79 kg is a 1 kg loss.
        weighIn(3, 80f);
        Intent intent = MeasurementInputFragment.getMeasurementInputIntent(app, MeasurementType.WEIGHT);
        Activity input = Robolectric.buildActivity(MeasurementInputActivity.class, intent).setup().get();
        WeightPicker picker = input.findViewById(R.id.weight_picker);
        // The picker starts at the latest weigh-in.
        assertEquals(80f, picker.getCurrentValueInKg(), 0.05f);

        picker.setCurrentValueInKg(79f);
        AppStart.tap(input.findViewById(R.id.picker_value_button));

        // The newest stored weigh-in must be the one just entered, dated today, not the 80 kg
        // entry from three days ago.
        WeighInAction latest = DataStore.getInstance(app).actions().queries().getLatestOfType(WeighInAction.class);
        assertEquals(79f, latest.getWeightInKg(), 0.05f);
        assertEquals(LocalDate.now(), latest.getDate());
        // Saving finishes the input screen and starts the feedback screen, which is checked by
        // class name.
        assertTrue(input.isFinishing());
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(WeighInFeedbackActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records the started intent, so the feedback activity is built from it
        // here.
        Activity feedback = Robolectric.buildActivity(WeighInFeedbackActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = AppStart.visibleText(feedback.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(feedback.getString(R.string.weight_feedback_title_lost)));

        // Its OK leaves the feedback for the weight graph.
        AppStart.tap(feedback.findViewById(R.id.graph_dialog_button));
        Intent graph = shadowOf(feedback).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), graph.getComponent().getClassName());
        // The graph tab is chosen by passing the launch tag's name as the active tab extra.
        assertEquals(NavDrawer.LaunchTag.WEIGHT_GRAPH.name(), graph.getStringExtra(HomeActivity.INTENT_EXTRA_ACTIVE_NOOM_TAB));
    }

    @Test
    public void reachingTheGoalCongratulatesOnceAndASmallChangeCountsAsMaintained() {
        WeightlossSettings settings = new WeightlossSettings(app);
        // Start weight 80 kg and a 3 kg goal: 77.5 kg is only 2.5 kg down, while 76.8 kg is 3.2 kg
        // down and past the goal.
        settings.updateStartWeightInKgForCurrentProgram(80f);
        settings.setWeightLossGoalInKgAndDurationInWeeks(3f, 10f);
        weighIn(2, 77.5f);
        weighIn(1, 76.8f);

        feedbackFor(76.8f);
        // Reaching the goal shows a dialog and sets the hit-target-weight flag.
        Dialog congrats = ShadowDialog.getLatestDialog();
        assertTrue(congrats != null && congrats.isShowing());
        assertTrue(new NoomTrainerSettings(app).getHasHitTargetWeight());
        congrats.dismiss();
        // Counting dialogs after the dismiss lets the second feedback screen prove it adds none.
        int dialogsShown = ShadowDialog.getShownDialogs().size();

        // 0.1 kg down is under the half-pound threshold; the goal was reached before.
        weighIn(0, 76.7f);
        // Going from 76.8 to 76.7 kg is about 0.22 lb, below half a pound.
        Activity feedback = feedbackFor(76.7f);
        List<String> texts = AppStart.visibleText(feedback.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(feedback.getString(R.string.weight_feedback_title_maintained)));
        // The dialog count is unchanged, so the congratulation was not shown a second time.
        assertEquals(dialogsShown, ShadowDialog.getShownDialogs().size());
    }
}
