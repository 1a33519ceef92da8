package com.solveren.shared.datastore.actions;

import com.solveren.shared.datastore.Action;

import org.threeten.bp.LocalDate;

/**
 * Action for a weigh-in, holding the weight in kilograms.
 */
public class WeighInAction extends Action {

	/**
	 * Weight in kilograms, stored as a float exactly as given.
	 */
	private float weightInKg;

	/** Whether this weigh-in was logged in the signup flow. */
	private boolean loggedInSignupFlow;

	/**
	 * The constructor does not set loggedInSignupFlow, so it starts false; callers set it for
	 * signup weigh-ins.
	 */
	public WeighInAction(LocalDate date, float weightInKg) {
		super(date);
		this.weightInKg = weightInKg;
	}

	/**
	 * Deserialization constructor.
	 */
	protected WeighInAction() {
	}

	public float getWeightInKg() {
		return weightInKg;
	}

	public void setWeightInKg(float weightInKg) {
		this.weightInKg = weightInKg;
	}

	public boolean isLoggedInSignupFlow() {
		return loggedInSignupFlow;
	}

	public void setLoggedInSignupFlow(boolean loggedInSignupFlow) {
		this.loggedInSignupFlow = loggedInSignupFlow;
	}
}
