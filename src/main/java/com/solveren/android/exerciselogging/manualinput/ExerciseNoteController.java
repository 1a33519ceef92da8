/*
 * The flag starts false, and any edit after the watcher is attached sets it, including text set
 * from code. Only setExerciseNoteSaved clears it, so callers must call it after they store
 * getText().
 */
package com.solveren.android.exerciselogging.manualinput;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Tracks whether the note in an EditText was edited since it was last saved.
 */
public class ExerciseNoteController implements TextWatcher {
	private final EditText noteEditText;
	private boolean textChanged = false;

	public ExerciseNoteController(EditText noteEditText) {
		this.noteEditText = noteEditText;
		noteEditText.addTextChangedListener(this);
	}

	public boolean isTextChanged() {
		return textChanged;
	}

	public String getText() {
		return noteEditText.getText().toString();
	}

	public void setExerciseNoteSaved() {
		textChanged = false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		textChanged = true;
	}
}
