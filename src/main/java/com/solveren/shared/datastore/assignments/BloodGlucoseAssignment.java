/*
 * Binds an Assignment to BloodGlucoseAction for a single day: the public constructor passes the
 * same date twice, and deserialization supplies only the action class.
 */
package com.solveren.shared.datastore.assignments;

import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.BloodGlucoseAction;

import javax.annotation.Nonnull;

import org.threeten.bp.LocalDate;

public class BloodGlucoseAssignment extends Assignment {

	public BloodGlucoseAssignment(final @Nonnull LocalDate date) {
		super(BloodGlucoseAction.class, date, date);
	}

	/**
	 * Deserialization constructor.
	 */
	protected BloodGlucoseAssignment() {
		super(BloodGlucoseAction.class);
	}
}
