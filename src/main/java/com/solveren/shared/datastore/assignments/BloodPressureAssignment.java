/*
 * Binds an Assignment to BloodPressureAction for a single day: the public constructor passes one
 * date as both date arguments, and deserialization passes only the class.
 */
package com.solveren.shared.datastore.assignments;

import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.BloodPressureAction;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

public class BloodPressureAssignment extends Assignment {

	public BloodPressureAssignment(final @Nonnull LocalDate date) {
		super(BloodPressureAction.class, date, date);
	}

	/**
	 * Deserialization constructor.
	 */
	protected BloodPressureAssignment() {
		super(BloodPressureAction.class);
	}
}
