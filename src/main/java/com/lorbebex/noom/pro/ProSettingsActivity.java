/*
 * Shows the pro buy screen as a sequence of survey pages inside a multi-page activity, with the
 * action bar hidden. The pages come from the current buyflow experiment: three yes/no pages and
 * three multiple-choice pages, numbered 1 to 3 within each kind. Yes/no pages 4 and 5 are added
 * when the structured program buyflow is available. A static helper builds the intent that brings
 * this activity to the top.
 */
package com.lorbebex.noom.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solveren.wlc.ui.base.MultiPageActivity;
import com.solveren.wlc.upsell.BuyflowExperiment;
import com.solveren.wlc.upsell.ProBuyScreenSurveyMultipleChoiceFragment;
import com.solveren.wlc.upsell.ProBuyScreenSurveyYesNoFragment;
import com.solveren.wlc.upsell.experiments.BuyflowExperimentFactory;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.noom.NoomIntegrationUtils;

import java.util.ArrayList;
import java.util.List;

public class ProSettingsActivity extends MultiPageActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		decorator.setActionBarVisibilty(false);

		// Both data sources are read from this one experiment object, so every page draws on the
		// same experiment.
		final BuyflowExperiment experiment = BuyflowExperimentFactory.getBuyflowExperiment(this);
		final List<Fragment> pages = new ArrayList<Fragment>();
		pages.add(ProBuyScreenSurveyYesNoFragment.newInstance(experiment.getYesNoDataSource(), 1));
		pages.add(ProBuyScreenSurveyYesNoFragment.newInstance(experiment.getYesNoDataSource(), 2));
		pages.add(ProBuyScreenSurveyYesNoFragment.newInstance(experiment.getYesNoDataSource(), 3));
		pages.add(ProBuyScreenSurveyMultipleChoiceFragment.newInstance(experiment.getMultipleChoiceDataSource(), 1));
		pages.add(ProBuyScreenSurveyMultipleChoiceFragment.newInstance(experiment.getMultipleChoiceDataSource(), 2));
		pages.add(ProBuyScreenSurveyMultipleChoiceFragment.newInstance(experiment.getMultipleChoiceDataSource(), 3));
		
		// The extra pages are appended after the multiple-choice ones, giving eight pages instead
		// of six.
		if (NoomIntegrationUtils.hasAccessToStructuredProgramsBuyflow()) {
		    pages.add(ProBuyScreenSurveyYesNoFragment.newInstance(experiment.getYesNoDataSource(), 4));
		    pages.add(ProBuyScreenSurveyYesNoFragment.newInstance(experiment.getYesNoDataSource(), 5));
		}

		showPages(pages);
	}

	public static Intent getIntentToLaunchProSettings(Context context) {
		return LaunchUtils.createIntentToLaunchActivityToTop(context, ProSettingsActivity.class);
	}
}
