/*
 * Records a step count for one date as an Action; DailyStepAssignment reads getSteps from these
 * actions to score progress toward its target.
 */
package com.solveren.shared.datastore.actions;

import com.solveren.shared.datastore.Action;

import org.threeten.bp.LocalDate;

/**
 * Action for daily steps.
 */
public class DailyStepAction extends Action {

	private int steps;

	public DailyStepAction(LocalDate date, int steps) {
		super(date);
		this.steps = steps;
	}

	/**
	 * Deserialization constructor.
	 */
	protected DailyStepAction() {
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
}
