/*
 * Ties an Assignment to WeighInAction for one date, passed as both date arguments; the private
 * no-argument constructor gives only the class for deserialization.
 */
package com.solveren.shared.datastore.assignments;

import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.WeighInAction;

import org.threeten.bp.LocalDate;

public class WeighInAssignment extends Assignment {

	public WeighInAssignment(final LocalDate date) {
		super(WeighInAction.class, date, date);
	}

	/**
	 * Deserialization constructor.
	 */
	private WeighInAssignment() {
		super(WeighInAction.class);
	}

}
