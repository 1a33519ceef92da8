/*
 * Input filter that accepts an edit to a numeric field only if the whole resulting text is empty
 * or parses to a float within [min, max]. It builds the text as it would be after the edit, passes
 * it through standardizeDecimalNotation, parses it, and otherwise returns the replaced slice of
 * the old text so the field stays unchanged.
 */
package com.solveren.wlc.signup;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.lorbebex.common.android.utils.NoomLocalizationUtils;

public class InputFilterMinMax implements InputFilter {

	private float min;
	private float max;

	public InputFilterMinMax(float min, float max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		CharSequence replaceString = "";
		if (source != null) {
			replaceString = source.subSequence(start, end);
		}

		// Returning null accepts the edit. Returning this slice puts back exactly what was there,
		// which refuses it.
		CharSequence originalDestString = dest.subSequence(dstart, dend);

		// The full text as it would read after the edit. Example with min 0 and max 100: "10" plus
		// a typed "5" gives "105", which is out of range and refused, while a typed "0" gives
		// "100" and is kept.
		String resultString = new SpannableStringBuilder(dest.toString()).replace(dstart, dend, replaceString).toString();

		resultString = NoomLocalizationUtils.standardizeDecimalNotation(resultString);

		// Text that does not parse, such as a lone "-", throws and is refused. Each intermediate
		// text must itself be in range, so with min 10 a first digit "5" is refused.
		try {
			// An empty result is accepted so the user can clear the field.
			if (resultString.equals("")) {
				originalDestString = null;
			} else {
				float input = Float.parseFloat(resultString);
				if (isInRange(input)) {
					originalDestString = null;
				}
			}
		} catch (NumberFormatException nfe) {
		}

		return originalDestString;
	}

	/**
	 * Both bounds are inclusive.
	 */
	private boolean isInRange(float input) {
		return min <= input && input <= max;
	}
}
