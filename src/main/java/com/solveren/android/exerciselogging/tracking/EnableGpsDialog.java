/*
 * Checks whether the chosen exercise type needs GPS and whether the GPS provider is on. It reports
 * straight to the listener, or first shows a two-button dialog. The listener is called
 * synchronously when no dialog is needed, otherwise later from a button's click handler.
 */
package com.solveren.android.exerciselogging.tracking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.lorbebex.resources.R;

/**
 * Asks the user to switch GPS on before a GPS workout. The listener learns whether the dialog was
 * shown and whether the user chose to keep GPS off.
 */
public class EnableGpsDialog {

	/**
	 * keepGpsDisabled is true only when the user picked the keep-disabled button; dialogWasShown
	 * is false only when no question was asked.
	 */
	public interface ResultListener {
		void onEnableGpsResult(boolean dialogWasShown, boolean keepGpsDisabled);
	}

	public static void checkAndEnableGps(final Context context, final ResultListener listener) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsNeeded = new UserSettings(context).getExerciseType().canUseGpsToTrackDistance();
		// The check short-circuits, so the provider state is read only for exercise types that can
		// use GPS.
		if (!gpsNeeded || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Result (false, false): non-GPS types and GPS already on are reported alike.
			listener.onEnableGpsResult(false, false);
			return;
		}
		new AlertDialog.Builder(context)
				.setMessage(R.string.enable_gps_dialog_message)
				.setPositiveButton(R.string.enable_gps_dialog_enable, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The location settings screen opens, and the listener is told at once,
						// before the user returns. The result therefore does not say whether GPS
						// ended up on.
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						listener.onEnableGpsResult(true, false);
					}
				})
				.setNegativeButton(R.string.enable_gps_dialog_keep_disabled, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Result (true, true): the caller can go on without GPS.
						listener.onEnableGpsResult(true, true);
					}
				})
				.show();
	}
}
