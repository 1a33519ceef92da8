/*
 * Word token holding the exact key TextToSpeech looks up; toString wraps it in parentheses for
 * debug output.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

public class WordToken implements TtsToken
{
	private String value;
	
	public WordToken(String word) {
		value = word;
	}
	
	public String getValue() {
		return value;
	}
	
	public Type getType() {
		return Type.WORD;
	}
	
	public String toString()
	{
		return "(" + value + ") ";
	}
}
