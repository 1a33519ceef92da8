/*
 * Builds a compound picker from three NumberPickers (whole count, quarter fraction, unit) whose
 * selection gives an amount, and, multiplied by the chosen unit's calories, a calorie total.
 * setUnits must run before any value query or change, because getCurrentUnit and onValueChange
 * read the units list. Every picker change passes through onValueChange, which reshapes the
 * fraction picker when moving into or out of an energy unit and then reports the new total to the
 * listener, if one is set. The select methods find a unit by name, append a custom unit when
 * calories for it are given, and then set the whole and fraction pickers from an amount or a
 * calorie count.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solveren.android.foodlogging.models.PreciseUnit;
import com.solveren.android.foodlogging.models.StandardUnit;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class PreciseUnitPicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
	/**
	 * Indexed by the fraction picker's value, so FRACTIONAL_STRINGS must not hold more than four
	 * labels.
	 */
	private final static double FRACTIONAL_VALUES[] = {0, 0.25, 0.5, 0.75};
	/**
	 * Static, so each instance's init refills the one array shared by all instances.
	 */
	private static String FRACTIONAL_STRINGS[];
	private final static int WHOLE_UNIT_MAX = 1000;
	private final static int WHOLE_UNIT_MIN = 0;

	private NumberPicker wholePicker;
	private NumberPicker fractionPicker;
	private NumberPicker unitPicker;
	private List<PreciseUnit> units;
	private OnCaloriesChangedListener onCaloriesChangedListener;

	public PreciseUnitPicker(Context context) {
		super(context);
		init(context);
	}

	public PreciseUnitPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// In edit mode the pickers are never looked up and stay null.
		if (isInEditMode()) {
			return;
		}
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		inflate(context, R.layout.portion_picker_precise_unit_picker, this);

		TypedArray fractionalStringArray = context.getResources().obtainTypedArray(R.array.log_food_fractional_strings);
		FRACTIONAL_STRINGS = new String[fractionalStringArray.length()];
		for (int i = 0; i < fractionalStringArray.length(); i++) {
			FRACTIONAL_STRINGS[i] = fractionalStringArray.getString(i);
		}
		fractionalStringArray.recycle();
		wholePicker = (NumberPicker) findViewById(R.id.precise_picker_whole);
		fractionPicker = (NumberPicker) findViewById(R.id.precise_picker_fraction);
		unitPicker = (NumberPicker) findViewById(R.id.precise_picker_unit);

		// One listener for all three pickers; onValueChange tells them apart by view id.
		wholePicker.setOnValueChangedListener(this);
		fractionPicker.setOnValueChangedListener(this);
		unitPicker.setOnValueChangedListener(this);
	}

	public void setUnits(final List<PreciseUnit> units) {
		this.units = units;

		String unitStrings[] = new String[units.size()];
		double maxCalories = 0;

		for (int i = 0; i < unitStrings.length; i++) {
			PreciseUnit unit = units.get(i);
			unitStrings[i] = unit.getName();
			if (unit.getCalories() > maxCalories) {
				maxCalories = unit.getCalories();
			}
		}

		wholePicker.setMinValue(WHOLE_UNIT_MIN);
		// Upper bound is the larger of 1000 and twice the highest per-unit calories. For example,
		// a 800-calorie unit gives 1600, leaving room for energy mode, where the whole picker
		// shows a calorie count.
		wholePicker.setMaxValue((int) Math.max(WHOLE_UNIT_MAX,2 * maxCalories));

		initializePicker(fractionPicker, FRACTIONAL_STRINGS);
		initializePicker(unitPicker, unitStrings);
		unitPicker.setWrapSelectorWheel(false);
		// Every call resets the selection to 1 whole, no fraction and the first unit.
		wholePicker.setValue(1);
		fractionPicker.setValue(0);
		unitPicker.setValue(0);
	}

	public List<PreciseUnit> getUnits() {
		return units;
	}

	private void initializePicker(NumberPicker picker, String[] values) {
		// Old labels are cleared before the range changes, so the range and a label array of a
		// different length are never set together.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
	}
	private void reInitializePicker(NumberPicker picker, String[] values) {
		// Labels are set before the range here, which works when going from the single energy-mode
		// label back to the full set.
		picker.setDisplayedValues(values);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
	}

	public void setOnCaloriesChangedListener(OnCaloriesChangedListener onCaloriesChangedListener) {
		this.onCaloriesChangedListener = onCaloriesChangedListener;
	}


	/**
	 * @return calories in total for this food
	 */
	public double getCurrentCalories() {
		// For example, 2.5 units of an 80-calorie unit gives 200.
		double amountPerUnit = getCurrentUnit().getCalories();
		double totalUnits = getCurrentAmount();
		return totalUnits * amountPerUnit;
	}

	public interface OnCaloriesChangedListener {
		void onCaloriesChanged(double calories);
	}





	public double getCurrentAmount() {
		double total = wholePicker.getValue();
		// For example, whole 3 and fraction index 3 gives 3.75.
		double fractional = FRACTIONAL_VALUES[fractionPicker.getValue()];
		total += fractional;
		return total;
	}

	public PreciseUnit getCurrentUnit() {
		// Throws if setUnits was never called or the list is empty.
		return units.get(unitPicker.getValue());
	}

	@Override public void onValueChange(NumberPicker numberPicker, int old, int current) {
		if (numberPicker.getId() == R.id.precise_picker_unit) {
			// Switching into an energy unit puts the previous unit's per-unit calories, cut to an
			// int, into the whole picker (120.7 becomes 120), and shrinks the fraction picker to
			// its first label only. Switching from energy back to another unit type restores four
			// fractions and resets to 1.
			if (units.get(current).getUnitType() == StandardUnit.UnitType.ENERGY) {
				int newVisibleValue = (int) units.get(old).getCalories();
				wholePicker.setValue(newVisibleValue);
				initializePicker(fractionPicker, new String[]{FRACTIONAL_STRINGS[0]});
				fractionPicker.setValue(0);
			} else if (units.get(old).getUnitType() == StandardUnit.UnitType.ENERGY) {
				reInitializePicker(fractionPicker, FRACTIONAL_STRINGS);
				wholePicker.setValue(1);
				fractionPicker.setValue(0);
			}
		}
		// Runs after the adjustments above, so the listener sees the reshaped total.
		if (onCaloriesChangedListener != null) {
			onCaloriesChangedListener.onCaloriesChanged( getCurrentCalories() );
		}
	}

	public void selectUnitNameAndCalories(String unitName, Integer calories, Double caloriesPerCustomUnit) {
		int unitIdx = selectOrCreateUnitByName(unitName, caloriesPerCustomUnit);
		// If the unit is not found, or calories is null, only the unit selection happens.
		if (unitIdx >= 0 && calories != null) {
			PreciseUnit unit = units.get(unitIdx);
			selectAmountByCalories(unit, calories);
		}
	}

	public void selectUnitNameAndAmount(String unitName, Double caloriesPerUnit, Double amount) {
		int unitIdx = selectOrCreateUnitByName(unitName, caloriesPerUnit);
		if (unitIdx >= 0 && amount != null) {
			selectAmount(amount);
		}
	}

	/**
	 *
	 * @param unitName must not be null
	 * @param caloriesPerCustomUnit if null then the function will return -1 if there's still no unit with the required name
	 * @return index of the selected(or scrolled to) unit in this control or -1 if the unit was not found or was not created
	 */
	private int selectOrCreateUnitByName(String unitName, Double caloriesPerCustomUnit) {
		int unitIdx = -1;

		// Picks the first unit whose name matches, ignoring case.
		for (int i = 0; i < units.size(); i++) {
			PreciseUnit unit = units.get(i);
			if (unit.getName().equalsIgnoreCase(unitName)) {
				unitIdx = i;
				break;
			}
		}

		if (unitIdx < 0) {
			if (caloriesPerCustomUnit != null) {//create a new unit
				List<PreciseUnit> extendedUnitList = new ArrayList<PreciseUnit>(units);
				PreciseUnit newUnit = new PreciseUnit(unitName, caloriesPerCustomUnit, StandardUnit.UnitType.CUSTOM);
				extendedUnitList.add(newUnit);
				// setUnits resets all three pickers before the new last index is selected below.
				setUnits(extendedUnitList);
				unitIdx = extendedUnitList.size() - 1;
			}
		}

		if (unitIdx >= 0) {
			// Notifying runs onValueChange, so energy-mode reshaping and the listener fire just as
			// they would for a user scroll.
			unitPicker.setValueAndNotify(unitIdx);
		}

		return unitIdx;
	}

	private void selectAmountByCalories(PreciseUnit selectedUnit, int calories) {
		// Floating-point division; for example, 300 calories at 120 per unit gives 2.5.
		double amount = calories / selectedUnit.getCalories();
		selectAmount(amount);
	}

	public void selectAmount(double amount) {
		// Rounds to the nearest quarter. For example, 2.6 becomes round(10.4) / 4 = 2.5, giving
		// whole 2 and fraction 0.5. The loop then stops at index 2, the first value not below 0.5.
		amount = Math.round(amount * 4.0) / 4.0;
		int wholeVal = (int) amount;
		double fractionVal = amount - wholeVal;
		//round the fractional value to one of available fractional values
		fractionVal = Math.round(fractionVal * 4.0) / 4.0;

		int fractionIdx = 0;
		while( fractionIdx < FRACTIONAL_VALUES.length && FRACTIONAL_VALUES[fractionIdx] < fractionVal ) {
			fractionIdx++;
		}

		// Each call notifies separately, so the listener runs twice, and the first call reports
		// the new whole value with the old fraction.
		wholePicker.setValueAndNotify(wholeVal);
		fractionPicker.setValueAndNotify(fractionIdx);
	}
}
