/*
 * Common interface for speech tokens, each reporting its number, word or pause type.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

public interface TtsToken
{
	public enum Type {
		NUMBER,
		WORD,
		PAUSE
	}
	
	public TtsToken.Type getType();
	public String toString();
}
