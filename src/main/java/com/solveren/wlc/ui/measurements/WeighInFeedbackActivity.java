/*
 * Shows feedback after a weigh-in: a titled message chosen by how the weight changed, an OK button
 * leading to the graph, and a small fixed graph centred on the new point. onCreate first checks
 * whether the user has just crossed the goal weight for the first time. If so, it shows a
 * congratulations dialog, stores the flag and logs an event. Both the change status and the goal
 * check compare the two most recent WeighInAction records from DataStore. The graph is read-only,
 * with no backdrop or y axis, and spans 30 days around the point passed under
 * LATEST_MEASUREMENT_POINT.
 */
package com.solveren.wlc.ui.measurements;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.solveren.android.datastore.DataStore;
import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.lorbebex.CardioTrainer.weightloss.WeightlossSettings;
import com.lorbebex.common.unitConversion.WeightConversionUtils;
import com.lorbebex.noom.measurements.MeasurementConfigFactory;
import com.lorbebex.noom.measurements.MeasurementType;
import com.lorbebex.noom.measurements.graph.GraphController;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;

import java.util.List;
import java.util.Random;

public class WeighInFeedbackActivity extends BaseFragmentActivity implements FragmentContext.OnFragmentUiListener
{

	private ActivityDecorator decorator;
    /**
     * Half a pound converted to kilograms; a change smaller than this in either direction counts
     * as maintained.
     */
    public static final float WEIGHT_THRESHOLD_IN_KG = WeightConversionUtils.convertPoundsToKilograms(0.5f);
    // 30 days
    private static long LENGTH_X_AXIS_IN_MILLISECS = 2592000000L;

    private enum WeightChangeStatus { LOST, GAINED, MAINTAINED }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Runs before congratulate sets the flag, so the dialog only appears for the first
        // crossing.
        if (shouldCongratulate())
        {
            congratulate();
        }

        MeasurementType measurementType = MeasurementType.WEIGHT;
        WeightChangeStatus weightChangeStatus = getWeightChangeStatus();

        int titleResId = getFeedbackMessageTitleResource(weightChangeStatus);
        int arrayId = getFeedbackMessageArrayResource(weightChangeStatus);

        String[] messageArray = getResources().getStringArray(arrayId);
        // nextInt throws IllegalArgumentException if the chosen string array is empty, so each
        // feedback array needs at least one entry.
        int randomIndex = new Random().nextInt(messageArray.length);
        String feedbackText = messageArray[randomIndex];

		// The intent is passed through addAll together with the title, the chosen text, the OK
		// label and the GRAPH redirect.
		final Fragment callToActionFragment = new FragmentBuilder()
				.addAll(getIntent())
				.addInt("titleResId", titleResId)
				.addString("textString", feedbackText)
				.addInt("buttonResId", R.string.ok)
				.addString("redirectTo", GraphCallToActionFragment.RedirectTo.GRAPH.name())
				.getFragment(GraphCallToActionFragment.class);

		decorator = new ActivityDecorator(this)
				.showBackButtonWithoutTitle()
				.setupContentLayout(R.layout.measurement_feedback_screen);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// replace leaves a single fragment in call_to_action_frame even if one was already there.
		fragmentTransaction.replace(R.id.call_to_action_frame, callToActionFragment);
		fragmentTransaction.commit();

        FragmentContext context = new FragmentContext(this);

        List<MeasurementPoint> measurements = MeasurementConfigFactory.getInstance(context).getMeasurementDataStore(measurementType).getAllMeasurementPoints();

        MeasurementPoint scrollToMeasurementPoint = (MeasurementPoint) getIntent().getParcelableExtra(MeasurementInputFragment.LATEST_MEASUREMENT_POINT);
        MeasurementConfigFactory.GraphDataConfig graphDataConfig = MeasurementConfigFactory.getInstance(context).getGraphDataConfig(measurementType);
        GraphController graphController = new GraphController(context, measurements, graphDataConfig, false);
        graphController.setScrollToMeasurementPoint(scrollToMeasurementPoint);
        graphController.setBackdropEnabled(false);
        graphController.setInteractionEnabled(false);
        graphController.setYAxisEnabled(false);
        // With interaction, backdrop and y axis turned off, this window alone decides which
        // stretch of data the user sees around the saved point.
        graphController.configureDisplayWindowAround(scrollToMeasurementPoint, LENGTH_X_AXIS_IN_MILLISECS/2, LENGTH_X_AXIS_IN_MILLISECS/2);
	}

    private int getFeedbackMessageTitleResource(WeightChangeStatus weightChangeStatus)
    {
        // Starts from the maintained title, which also covers any status other than LOST or
        // GAINED.
        int titleId = R.string.weight_feedback_title_maintained;

        if(weightChangeStatus == WeightChangeStatus.LOST)
        {
            titleId = R.string.weight_feedback_title_lost;
        }
        else if (weightChangeStatus == WeightChangeStatus.GAINED)
        {
            titleId = R.string.weight_feedback_title_gained;
        }

        return titleId;
    }

    private int getFeedbackMessageArrayResource(WeightChangeStatus weightChangeStatus)
    {
        // Uses the same branching as the title, so the text array always matches the title's
        // status.
        int textArrayId = R.array.weight_feedback_text_maintained;

        if(weightChangeStatus == WeightChangeStatus.LOST)
        {
            textArrayId = R.array.weight_feedback_text_lost;
        }
        else if (weightChangeStatus == WeightChangeStatus.GAINED)
        {
            textArrayId = R.array.weight_feedback_text_gained;
        }

        return textArrayId;
    }

    private WeightChangeStatus getWeightChangeStatus()
    {
        Context context = this.getApplicationContext();
        DataStore dataStore = DataStore.getInstance(context);
        // Index 0 is taken as the latest weigh-in and index 1 as the one before it.
        List<WeighInAction> weighInActions = dataStore.actions().queries().getLastNOfTypeDescending(WeighInAction.class, 2);
        if(weighInActions.size() < 2)
        {
            // With fewer than two weigh-ins there is nothing to compare, so a first weigh-in is
            // reported as maintained.
            return WeightChangeStatus.MAINTAINED;
        }

        WeighInAction secondMostRecentWeighIn = weighInActions.get(1);
        WeighInAction mostRecentWeighIn = weighInActions.get(0);

        float diff = mostRecentWeighIn.getWeightInKg() - secondMostRecentWeighIn.getWeightInKg();
        // With a threshold of about 0.23 kg, going from 80.0 to 79.7 gives a diff of -0.3 and
        // LOST, while 80.0 to 79.9 gives -0.1 and MAINTAINED. A change of exactly the threshold
        // counts as lost or gained.
        if(diff <= -WEIGHT_THRESHOLD_IN_KG)
        {
            return WeightChangeStatus.LOST;
        }
        else if (diff >= WEIGHT_THRESHOLD_IN_KG)
        {
            return WeightChangeStatus.GAINED;
        }
        else return WeightChangeStatus.MAINTAINED;
    }

	@Override
	public void setTitle(Fragment sourceFragment, String title)
	{
		decorator.setTitle(title);
	}

    private boolean shouldCongratulate()
    {
        NoomTrainerSettings noomTrainerSettings = new NoomTrainerSettings(this);

        boolean hitGoalBefore = noomTrainerSettings.getHasHitTargetWeight();

        // hitGoalBefore stays true once congratulate sets it, so later crossings back below the
        // goal are not celebrated again.
        return (!hitGoalBefore && justHitGoal());
    }

    private boolean justHitGoal()
    {
        Context context = this.getApplicationContext();

        boolean justGotToGoal = false;

        DataStore dataStore = DataStore.getInstance(context);
        List<WeighInAction> weighInActions = dataStore.actions().queries().getLastNOfTypeDescending(WeighInAction.class, 2);

        if (weighInActions.size() >= 2)
        {
            float latestWeightInKg = weighInActions.get(0).getWeightInKg();
            float prevWeightInKg = weighInActions.get(1).getWeightInKg();

            WeightlossSettings weightlossSettings = new WeightlossSettings(this);
            float goalWeightInKg = weightlossSettings.getTargetWeightInKg();

            // True only when the latest weight crossed from above the goal to at or below it. With
            // a goal of 70 kg, 70.4 then 69.8 qualifies, but 70.0 then 69.5 does not, since the
            // previous weight was not above the goal.
            justGotToGoal = (latestWeightInKg <= goalWeightInKg && prevWeightInKg > goalWeightInKg);
        }

        return justGotToGoal;
    }

    private void congratulate()
    {
        WeighInFeedbackActivity.showCongratulationsDialog(this);
        NoomTrainerSettings settings = new NoomTrainerSettings(this);
        // Stores the flag that shouldCongratulate checks.
        settings.setHasHitTargetWeight(true);
        WeighInFeedbackActivity.logCongratulations(this);
    }

    private static void logCongratulations(Context context)
    {
        DataStore dataStore = DataStore.getInstance(context);
        WeighInAction weighInAction = dataStore.actions().queries().getLatestOfType(WeighInAction.class);
        // No event is sent when there is no weigh-in to report as the current weight.
        if (weighInAction != null)
        {
            WeightlossSettings weightlossSettings = new WeightlossSettings(context);
            NoomTrainerSettings trainerSettings = new NoomTrainerSettings(context);

            // All values are sent as strings; goal and current are in kilograms, and start is
            // whatever getStartWeight returns.
            CoachBaseApi.eventTracker("hit_weight_goal")
                    .withInfoComponent("goal", Float.toString(weightlossSettings.getTargetWeightInKg()))
                    .withInfoComponent("start", Float.toString(weightlossSettings.getStartWeight()))
                    .withInfoComponent("current", Float.toString(weighInAction.getWeightInKg()))
                    .withInfoComponent("dayOfTraining", Integer.toString(trainerSettings.getDayOfTraining()))
                    .send();
        }
    }

    public static void showCongratulationsDialog(Context context)
    {
        // The goal weight, formatted in the user's unit, fills the placeholder in the body string.
        String text = context.getString(R.string.weight_goal_congrats_body, WeighInFeedbackActivity.getGoalWeightFormatted(context));
        FullscreenDialog
                .createFullscreenDialog(context)
                .withImage(R.drawable.illustration_reach_goal_weight)
                .withHeadline(R.string.weight_goal_reached_dialog_headline)
                .withText(text)
                .withButtonText(R.string.weight_goal_congrats_button)
                .show();
    }

    public static String getGoalWeightFormatted(Context context)
    {
        float goalWeightKg = new WeightlossSettings(context).getTargetWeightInKg();
        // The goal is stored in kilograms and is converted to the unit from the user's settings
        // before formatting.
        WeightConversionUtils.WeightWithUnit targetWeightInUserUnits = WeightConversionUtils.convertFromKg(goalWeightKg, new UserSettings(context).weightUnit());
        return targetWeightInUserUnits.getFormattedAsValueAndUnit(context);
    }
}
