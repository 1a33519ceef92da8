/*
 * Holds one blood pressure reading as an Action tied to a date. It stores systolic and diastolic
 * integers, an optional heart rate and the source of the reading. The full constructor passes the
 * date to Action and sets every field, while the protected no-argument constructor serves
 * deserialization and setters allow later edits.
 */
package com.solveren.shared.datastore.actions;

import com.solveren.shared.datastore.Action;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.threeten.bp.LocalDate;

public class BloodPressureAction extends Action {

	public enum BloodPressureMeasurementSource {
		IHEALTH_BP5,
		MANUAL
	}

	private int systolicMmHg;
	private int diastolicMmHg;
	/**
	 * Boxed Integer so a reading can carry no heart rate; callers of getHeartRate must check for
	 * null before unboxing.
	 */
	private @Nullable Integer heartRate;
	private @Nonnull BloodPressureAction.BloodPressureMeasurementSource measurementSource;

	public BloodPressureAction(@Nonnull LocalDate date, int systolicMmHg, int diastolicMmHg, @Nullable Integer heartRate,
							   @Nonnull BloodPressureAction.BloodPressureMeasurementSource measurementSource) {
		super(date);
		this.systolicMmHg = systolicMmHg;
		this.diastolicMmHg = diastolicMmHg;
		this.heartRate = heartRate;
		this.measurementSource = measurementSource;
	}

	/** Deserialization constructor. */
	protected BloodPressureAction() {
	}

	public int getSystolicMmHg() {
		return systolicMmHg;
	}

	public void setSystolicMmHg(int systolicMmHg) {
		this.systolicMmHg = systolicMmHg;
	}

	public int getDiastolicMmHg() {
		return diastolicMmHg;
	}

	public void setDiastolicMmHg(int diastolicMmHg) {
		this.diastolicMmHg = diastolicMmHg;
	}

	public @Nullable Integer getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(@Nullable Integer heartRate) {
		this.heartRate = heartRate;
	}

	public @Nonnull BloodPressureMeasurementSource getMeasurementSource() {
		return measurementSource;
	}

	public void setMeasurementSource(@Nonnull BloodPressureMeasurementSource measurementSource) {
		this.measurementSource = measurementSource;
	}
}
