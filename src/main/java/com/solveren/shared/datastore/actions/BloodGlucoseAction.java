/*
 * Holds one blood glucose reading as an Action tied to a date. The reading has an integer value,
 * an optional time of day, the source that produced it and the time slot it falls in. The full
 * constructor passes the date to Action and sets the other four fields. The protected no-argument
 * constructor leaves them for deserialization to fill, and the setters allow later edits.
 */
package com.solveren.shared.datastore.actions;

import com.solveren.shared.datastore.Action;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

public class BloodGlucoseAction extends Action {

	public enum BloodGlucoseMeasurementSource {
		IHEALTH_BG5,
		MANUAL
	}

	public enum BloodGlucoseTimeSlot {
		PRE_MEAL,
		POST_MEAL,
		FASTING,
		PRE_SLEEP,
		OTHER
	}

	private int glucoseMgDl;
	private @Nonnull BloodGlucoseMeasurementSource measurementSource;
	private @Nonnull BloodGlucoseTimeSlot timeSlot;
	/**
	 * May be null, since the constructor and setTime both accept null, so readers of getTime must
	 * handle that case.
	 */
	private @Nullable LocalTime time;

	public BloodGlucoseAction(@Nonnull LocalDate date, @Nullable LocalTime time, int glucoseMgDl,
							  @Nonnull BloodGlucoseMeasurementSource measurementSource,
							  @Nonnull BloodGlucoseTimeSlot timeSlot) {
		super(date);
		this.time = time;
		this.glucoseMgDl = glucoseMgDl;
		this.measurementSource = measurementSource;
		this.timeSlot = timeSlot;
	}

	/** Deserialization constructor. */
	protected BloodGlucoseAction() {
	}

	public int getGlucoseMgDl() {
		return glucoseMgDl;
	}

	public void setGlucoseMgDl(int glucoseMgDl) {
		this.glucoseMgDl = glucoseMgDl;
	}

	public @Nonnull BloodGlucoseMeasurementSource getMeasurementSource() {
		return measurementSource;
	}

	public void setMeasurementSource(@Nonnull BloodGlucoseMeasurementSource measurementSource) {
		this.measurementSource = measurementSource;
	}

	public @Nonnull BloodGlucoseTimeSlot getTimeSlot() {
		return timeSlot;
	}

	public void setTimeSlot(@Nonnull BloodGlucoseTimeSlot timeSlot) {
		this.timeSlot = timeSlot;
	}

	public @Nullable LocalTime getTime() {
		return time;
	}

	public void setTime(@Nullable LocalTime time) {
		this.time = time;
	}
}
