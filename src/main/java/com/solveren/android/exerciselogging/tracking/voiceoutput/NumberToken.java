package com.solveren.android.exerciselogging.tracking.voiceoutput;

public class NumberToken implements TtsToken
{
	/**
	 * TextToSpeech speaks the value through its NumberDetails split.
	 */
	private double value;
	
	public NumberToken(double number) {
		value = number;
	}
	
	public double getValue() {
		return value;
	}
	
	public Type getType() {
		return Type.NUMBER;
	}
	
	public String toString()
	{
		return "[" + value + "] ";
	}
}
