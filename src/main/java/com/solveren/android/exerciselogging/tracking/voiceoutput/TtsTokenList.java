/*
 * Ordered, mutable list of speech tokens that callers build up and TextToSpeech.convert reads in
 * order. append and remove return the list itself so calls can be chained.
 */
package com.solveren.android.exerciselogging.tracking.voiceoutput;

import com.lorbebex.common.android.utils.DebugUtils;

import java.util.ArrayList;

public class TtsTokenList
{
	private ArrayList<TtsToken> tokens;
	
	public TtsTokenList()
	{
		tokens = new ArrayList<TtsToken>();
	}
	
	public TtsTokenList append(TtsToken t)
	{
		tokens.add(t);
		return(this);
	}
	
	/**
	 * Copies the other list's token references into this one, so later appends to either list
	 * leave the other unchanged.
	 */
	public TtsTokenList append(TtsTokenList t)
	{
		tokens.addAll(t.tokens);
		return(this);
	}
	
	public TtsTokenList remove(int index)
	{
		tokens.remove(index);
		return(this);
	}
	
	/**
	 * Returns the live backing list, so changes made through it alter this object.
	 */
	public ArrayList<TtsToken> getTokens() { return(tokens); }
	
	public void printDebugOutput()
	{
		if (DebugUtils.FLAG_IS_DEBUG_OUTPUT_ENABLED.value()) {
			for (int tokenIndex = 0; tokenIndex < tokens.size(); ++tokenIndex) { 
				DebugUtils.debugLog("TtsTokenList", tokenIndex + ": " + tokens.get(tokenIndex).toString());
			}
		}
	}
	
	public String toString()
	{
		StringBuilder b = new StringBuilder("TtsTokenList[");
		for (int tokenIndex = 0; tokenIndex < tokens.size(); ++tokenIndex) {
			// Entries get no separator beyond each token's own toString text.
			b.append(tokenIndex + ": " + tokens.get(tokenIndex).toString());
		}
		b.append("]");
		return(b.toString());
	}
	
	public int size() { return(tokens.size()); }
}
