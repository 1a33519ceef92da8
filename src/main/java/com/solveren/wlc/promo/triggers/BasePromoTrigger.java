package com.solveren.wlc.promo.triggers;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noomserver.shared.Experiment;
import com.lorbebex.noomserver.shared.ExperimentData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Base class that triggers a promo based on generic base qualities like acquisition date
 * and target country.  Also has the ability to exclude users who are paying already.
 */
public class BasePromoTrigger implements Trigger {
	
	/**
	 * These are filled by copying the builder's lists, so later builder calls don't change this
	 * trigger.
	 */
	private final List<Experiment> experiments = new ArrayList<Experiment>();
	private final List<Experiment> excludedExperiments = new ArrayList<Experiment>();
	
	private final Calendar startDateOfAcquisition;
	private final Calendar endDateOfAcquisition;
	private final String targetCountry;
	private final boolean showToPaidUsers;
	
	protected BasePromoTrigger(BasePromoTriggerBuilder<?, ?> builder) {
		startDateOfAcquisition = builder.startDateOfAcquisition;
		endDateOfAcquisition = builder.endDateOfAcquisition;
		experiments.addAll(builder.experiments);
		excludedExperiments.addAll(builder.excludedExperiments);
		targetCountry = builder.targetCountry;
		showToPaidUsers = builder.showToProUsers;
	}
	
	/**
	 * Every check must pass. A null date bound, an empty experiment list or an empty targetCountry
	 * each mean no restriction.
	 */
	@Override
	public boolean shouldTrigger(TriggerContext context) {
		// Were they already paying?  If so, we don't show any deals unless allowed.
		boolean isPaidUser = NoomIntegrationUtils.isPaidUser(context.context);
		if (isPaidUser && !showToPaidUsers) {
			return false;
		}
		
		// First, is the user acquired in the correct time frame?
		boolean isValidForStart = startDateOfAcquisition == null || !context.installationDate.before(startDateOfAcquisition);
		boolean isValidForEnd = endDateOfAcquisition == null || !context.installationDate.after(endDateOfAcquisition);
		
		// Then, is the user in the right experiment and in the right country?
		return isValidForStart && isValidForEnd && isValidForExperimentData(context.experimentData)
				&& (StringUtils.isEmpty(targetCountry) || LocaleUtils.isCountry(targetCountry));
	}
	
	private boolean isValidForExperimentData(ExperimentData experimentData) {
		// With no targets, everyone passes. Otherwise the user needs at least one target
		// experiment.
		boolean hasTargetExperiments = experiments.isEmpty() || experimentData.containsOneOf(experiments);
		// True means the user is in none of the excluded experiments, or that none are excluded.
		boolean hasExcludedExperiments = excludedExperiments.isEmpty() || !experimentData.containsOneOf(excludedExperiments);
		
		return hasTargetExperiments && hasExcludedExperiments;
	}
}
