/*
 * Declares the enable, refresh, text-update and dialog-closed calls of an exercise picker button
 * controller.
 */
package com.solveren.android.exerciselogging.history;

public interface IExercisePickerButtonController {
	public abstract void setEnabled(boolean isEnabled);

	public abstract void update();

	public abstract void updateText(String text);

	public abstract void onDialogClosed(int index);
}
