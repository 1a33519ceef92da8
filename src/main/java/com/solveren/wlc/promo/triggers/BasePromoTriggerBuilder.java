/*
 * Collects the shared trigger settings in package-private fields that BasePromoTrigger's
 * constructor reads directly. Every setter returns self(), so a chain keeps the concrete subclass
 * builder type and can mix base and subclass options.
 */
package com.solveren.wlc.promo.triggers;

import com.solveren.common.utils.SqlDateUtils;
import com.lorbebex.noomserver.shared.Experiment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Builder for instances of {@link BasePromoTrigger}, and subclasses.
 */
public abstract class BasePromoTriggerBuilder<TTriggerType extends BasePromoTrigger, TSelf extends AbstractPromoTriggerBuilder<TTriggerType, TSelf>> extends AbstractPromoTriggerBuilder<TTriggerType, TSelf> {
	/**
	 * A null acquisition bound means BasePromoTrigger does not check that side.
	 */
	Calendar startDateOfAcquisition;
	Calendar endDateOfAcquisition;
	List<Experiment> experiments = new ArrayList<Experiment>();
	List<Experiment> excludedExperiments = new ArrayList<Experiment>();
	String targetCountry;
	boolean showToProUsers;
	
	public TSelf withStartDateOfAcquisition(Calendar date) {
		this.startDateOfAcquisition = date;
		return self();
	}
	
	/**
	 * The String forms parse the date with SqlDateUtils.getLocalDateFromString, while the Calendar
	 * forms store the given object as is.
	 */
	public TSelf withStartDateOfAcquisition(String date) {
		this.startDateOfAcquisition = SqlDateUtils.getLocalDateFromString(date);
		return self();
	}
	
	public TSelf withEndDateOfAcquisition(Calendar date) {
		this.endDateOfAcquisition = date;
		return self();
	}
	
	public TSelf withEndDateOfAcquisition(String date) {
		this.endDateOfAcquisition = SqlDateUtils.getLocalDateFromString(date);
		return self();
	}
	
	/**
	 * Repeated calls append rather than replace, so experiments build up across calls.
	 */
	public TSelf targetExperiments(Experiment... experiments) {
		this.experiments.addAll(Arrays.asList(experiments));
		return self();
	}
	
	public TSelf excludeExperiments(Experiment... experiments) {
		this.excludedExperiments.addAll(Arrays.asList(experiments));
		return self();
	}
	
	public TSelf withTargetCountry(String targetCountry) {
		this.targetCountry = targetCountry;
		return self();
	}
	
	public TSelf showToProUsers() {
		this.showToProUsers = true;
		return self();
	}
}
