/*
 * Lifecycle contract for voice triggers: start fresh, resume, stop, or fire once immediately.
 */
package com.solveren.android.exerciselogging.tracking.voicerenderers;

public interface VoiceOutputTrigger {
		
	public void start();
	public void resume();
	public void stop();
	
	public void triggerOnce();

}
