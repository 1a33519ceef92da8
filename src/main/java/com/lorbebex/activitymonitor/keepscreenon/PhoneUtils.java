/*
 * Static checks of screen and call state, which KeepScreenOnManager uses to decide whether to turn
 * the screen on.
 */
package com.lorbebex.activitymonitor.keepscreenon;

import android.content.Context;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

public class PhoneUtils {
	/**
	 * Returns true if the screen is off.
	 */
	public static boolean isScreenOffOrLocked(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Only the screen's on state is read; the lock screen is not checked.
		return !pm.isScreenOn();
	}
	
		public static boolean isUsingPhone(Context context) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// True while a call is ringing or off the hook.
			return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
		}

}
