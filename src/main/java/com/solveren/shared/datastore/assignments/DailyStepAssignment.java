/*
 * Scores a day's step actions against a target. update gathers the UUIDs of the contributing
 * actions and computes a score from their highest step count. It then hands both to
 * updateLinkedActionsAndScore and returns its result.
 */
package com.solveren.shared.datastore.assignments;

import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.DailyStepAction;

import java.util.List;
import java.util.UUID;

import org.threeten.bp.LocalDate;

/**
 * Assignment for daily steps. The score is based on the maximum number of steps taken relative to the configured target.
 */
public class DailyStepAssignment extends Assignment {

	private int targetSteps;

	public DailyStepAssignment(LocalDate date, int targetSteps) {
		super(DailyStepAction.class, date, date);
		this.targetSteps = targetSteps;
	}

	/**
	 * Deserialization constructor.
	 */
	private DailyStepAssignment() {
		super(DailyStepAction.class);
	}

	@Override public boolean update(List<Action> contributingActions) {
		List<UUID> linkedActions = getUuidsFromActions(contributingActions);
		float score = computeScore(contributingActions);
		return updateLinkedActionsAndScore(linkedActions, score);
	}

	/**
	 * Every action must be a DailyStepAction, or the cast throws. With a target of 10000, a best
	 * of 7500 gives 0.75 and 12000 caps at 1. No actions gives 0, and a target of zero or less
	 * gives 1.
	 */
	private float computeScore(List<Action> contributingActions) {
		float score = 1f;
		if (targetSteps > 0) {
			int highestSteps = 0;
			for (Action action : contributingActions) {
				DailyStepAction dailyStepAction = (DailyStepAction) action;
				highestSteps = Math.max(highestSteps, dailyStepAction.getSteps());
			}

			score = Math.min (((float)highestSteps / targetSteps), 1f);
		}
		return score;
	}

	public int getTargetSteps() {
		return targetSteps;
	}

	public void setTargetSteps(int targetSteps) {
		this.targetSteps = targetSteps;
	}
}
