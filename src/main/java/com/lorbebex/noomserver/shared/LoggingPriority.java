/*
 * Gives each logging tier a percentage cap that canLog checks inclusively, so 5 passes
 * FIVE_PERCENT and 6 does not.
 */
package com.lorbebex.noomserver.shared;

public enum LoggingPriority {
	FIVE_PERCENT(5),
	TWENTY_PERCENT(20),
	EVERYONE(100);
	
	private final int percentage;
	private LoggingPriority(int percentage){
		this.percentage = percentage;
	}
	public boolean canLog(int deterministicRandomPercent){
		return deterministicRandomPercent <= percentage;
	}
}
