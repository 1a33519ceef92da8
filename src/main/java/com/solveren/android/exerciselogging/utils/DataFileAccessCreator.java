/*
 * Builds the DataFileAccess the app reads and writes data files through, choosing its root
 * directory from debug settings.
 */
package com.solveren.android.exerciselogging.utils;

import android.content.Context;

import com.solveren.android.exerciselogging.settings.DebugSettings;
import com.solveren.android.exerciselogging.settings.PreferenceUtils;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.file.DataFileAccess;
import com.lorbebex.common.android.file.FileAccess;

public class DataFileAccessCreator {

	public static DataFileAccess getDataFileAccess(Context context) {

		// Stays null unless the debug user flag and the sd card debug setting are both on; the
		// null is passed unchanged to DataFileAccess.
		String rootDir = null;
		if (LocalConfigurationFlags.DEBUG_USER) {
			DebugSettings debugSettings = new DebugSettings(context);

			if (debugSettings.shouldUseSdcardForData()) {
				String accessCode = PreferenceUtils.getAccessCode(context);
				rootDir = FileAccess.SD_CARD_PATH + "/cardiotrainer/" + accessCode + "/";
			}
		}

		DataFileAccess dataFileAccess = new DataFileAccess(context, rootDir);

		return dataFileAccess;
	}
}
