/*
 * Hands the audio service a component built from the app context and a receiver class, to claim or
 * release media button events. Both methods are static and stateless, so register and unregister
 * can be called from anywhere that has a Context.
 */
package com.solveren.android.exerciselogging.tracking;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

/**
 * Makes a receiver the one that gets the media button presses, or gives them back.
 */
public class ApiCompatibleMediaButtonRegisterer {

	public static void register(Context context, Class<? extends BroadcastReceiver> receiverClass) {
		// The component is identified by package and class name, so the instance built in
		// unregister matches this one without keeping it.
		getAudioManager(context).registerMediaButtonEventReceiver(new ComponentName(context, receiverClass));
	}

	public static void unregister(Context context, Class<? extends BroadcastReceiver> receiverClass) {
		getAudioManager(context).unregisterMediaButtonEventReceiver(new ComponentName(context, receiverClass));
	}

	private static AudioManager getAudioManager(Context context) {
		// The system service is fetched on each call instead of being cached.
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
}
