package com.lorbebex.common.android.uiutils;

import android.graphics.Paint;

public class TextFitUtils {

	private static final int MIN_TEXT_SIZE = 8;

	/**
	 * Tries to set optimal text size that would fit text value into specified textview width.
	 * 
	 * @param str String of text that needs to fit
	 * @param maxWidth of TextView in which text is supposed to be displayed into
	 * @param questionPaintObj TextView TextPaint object used for determining original textsize
	 * @return optimal text size if available size is lower than original, original text size otherwise
	 */
	public static float getFitTextSize(String str, float maxWidth, Paint questionPaintObj) {
	    final float origTextSize = questionPaintObj.getTextSize();
	    float measuredTextSize = origTextSize;
	    // Measures with a copy, so the caller's paint keeps its original size.
	    Paint textPaint = new Paint();
	    textPaint.set(questionPaintObj);
	    
	    // Shrinks by 1 per step and stops at MIN_TEXT_SIZE even if still too wide; e.g. 12 never
	    // fitting returns 8. Sizes already at or below 8 are returned unchanged.
	    while(measuredTextSize > MIN_TEXT_SIZE) {
	        if(textPaint.measureText(str) > maxWidth) {
	            measuredTextSize -= 1.0f;
	            textPaint.setTextSize(measuredTextSize);
	        } else {
	            break;
	        }
	    }

	    return measuredTextSize;
	}

}
