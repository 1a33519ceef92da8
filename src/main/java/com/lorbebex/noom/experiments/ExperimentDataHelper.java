/*
 * Stores a user's ExperimentData as a JSON string in the "NoomSettings" preference file and,
 * separately, as a JSON file on the SD card. The preference methods never hand back null: a
 * missing or unparsable value yields an empty ExperimentData. The SD card methods catch every
 * Throwable and report the outcome only through a boolean or a null return. The static helpers
 * build a fresh instance per call, load the preference copy and ask ExperimentData about
 * membership; canSeeGroups instead depends only on paid status.
 */
package com.lorbebex.noom.experiments;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.lorbebex.common.android.file.FileAccess;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noomserver.shared.Experiment;
import com.lorbebex.noomserver.shared.ExperimentData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentDataHelper {
	
	/**
	 * Preference key under which the JSON string is kept.
	 */
	private static final String KEY_EXPERIMENT_DATA = "key_experiment_data";
	
	/**
	 * SD card copy lives in a noom folder under the card root; it is independent of the preference
	 * copy.
	 */
	private static final String SDCARD_STORAGE_LOCATION = FileAccess.SD_CARD_PATH + "/noom/persistedExperimentData.json";
	
	private PreferenceFileHelper settingsHelper;
	private Context context; // for access to i/o methods
	
	public ExperimentDataHelper(Context context) {
		this.context = context;
		settingsHelper = new PreferenceFileHelper(context, "NoomSettings");
	}
	
	
	public boolean hasExperimentData() {
		// True only when the key exists and its value is non-null; a stored empty string still
		// counts.
		return (settingsHelper.hasKey(KEY_EXPERIMENT_DATA) && settingsHelper.getString(KEY_EXPERIMENT_DATA, null) != null);
	}
	
	/**
	 * Parses the preference JSON; a null value or any exception during parsing leaves the empty
	 * default in place.
	 */
	public ExperimentData getExperimentData() {
		String jsonString = settingsHelper.getString(KEY_EXPERIMENT_DATA, null);
		ExperimentData output = new ExperimentData(); // empty data for missing or bad JSON
		if (jsonString != null) {
			try {
				JSONObject json = new JSONObject(jsonString);
				output = ExperimentData.fromJsonObject(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return output;
	}

	/**
	 * If serialising throws, nothing is written and any previously stored value remains.
	 */
	public void setExperimentData(ExperimentData experimentData) {
		try {
			String jsonToStore = experimentData.toJson();
			settingsHelper.setString(KEY_EXPERIMENT_DATA, jsonToStore);
		} catch (JSONException e) {
			DebugUtils.debugLogException("ExperimentDataHelper", e);
			Crashlytics.logException(e);
		}
	}
	
	
	

	//
	// I/O /////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//


	/**
	 * Save the ExperimentData to the SDCard
	 * @return true on success, false on failure
	 */
	public boolean saveExperimentDataToSdCard(ExperimentData experimentData) {
		// Stays false unless every step completes, so a missing SD card or any exception reports
		// failure.
		boolean success = false;
		try {
			if (FileAccess.isSdCardPresent()) {
				// Parent directories are created before the file is opened for writing.
				FileAccess.maybeCreateCompleteFilePathOnSdCard(SDCARD_STORAGE_LOCATION);
				String experimentDataJson = experimentData.toJson();
				FileOutputStream fos = FileAccess.openForWritingToPackageOrSdCard(context, SDCARD_STORAGE_LOCATION, false);
				try {
					BufferedWriter output = new BufferedWriter(new OutputStreamWriter(fos));
					output.write(experimentDataJson);
					output.flush();
					fos.flush();
				} finally {
					// Closing in finally releases the stream even when a write throws; that
					// exception still reaches the outer catch, leaving success false.
					fos.close();
				}
				success = true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Returns null when no SD card is present, the file is empty or absent, or anything throws,
	 * unlike getExperimentData which returns an empty object.
	 */
	public ExperimentData loadExperimentDataFromSdCard() {
		ExperimentData experimentData = null;
		try {
			if (FileAccess.isSdCardPresent()) {
				long fileSize = FileAccess.getFileSize(context, SDCARD_STORAGE_LOCATION);
				if (fileSize > 0) {
					// load the json
					FileInputStream fis = FileAccess.openForReadingFromPackageOrSdCard(context, SDCARD_STORAGE_LOCATION);
					// The char buffer is sized from the file's byte count, and a single read call
					// fills it.
					char[] jsonChars = new char[(int) fileSize];
					try {
						BufferedReader input = new BufferedReader(new InputStreamReader(fis));
						input.read(jsonChars);
					} finally {
						fis.close();
					}
					// unpack it
					experimentData = ExperimentData.fromJson(new String(jsonChars));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return experimentData;
	}
	
	/**
	 * True only when a non-empty file existed and the delete call returned without throwing;
	 * otherwise false.
	 */
	public boolean clearExperimentDataOnSdCard() {
		try {
			if (FileAccess.isSdCardPresent()) {
				long fileSize = FileAccess.getFileSize(context, SDCARD_STORAGE_LOCATION);
				if (fileSize > 0) {
					FileAccess.deleteFileFromPackageOrSdCard(context, SDCARD_STORAGE_LOCATION);
					return true;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}			
		return false;
	}
	
	

	//
	// STATIC METHODS //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	
	
	/**
	 * @return true if and only if the given experiment is active for this user
	 */
	public static boolean loadDataAndCheckIfActive(Context context, Experiment experiment) {
		// Each call builds a new helper and rereads preferences; nothing is cached between calls.
		return new ExperimentDataHelper(context).getExperimentData().isInExperiment(experiment);
	}
	
	/**
	 * @return true if one of the given experiments is active for this user
	 */
	public static boolean loadDataAndCheckIfOneActive(Context context, Experiment... experiments) {
		return new ExperimentDataHelper(context).getExperimentData().containsOneOf(experiments);
	}

	/**
	 * @return true if one of the given experiments is active for this user
	 */
	public static boolean loadDataAndCheckIfOneActive(Context context, List<Experiment> experiments) {
		return new ExperimentDataHelper(context).getExperimentData().containsOneOf(experiments);
	}

	
	/**
	 * @return the experiments chosen for this user
	 */
	public static List<Experiment> loadDataAndGetExperiments(Context context) {
		return new ExperimentDataHelper(context).getExperimentData().getChosenExperiments();
	}
	

	/**
	 * @return true if experiment data is stored
	 */
	public static boolean hasExperimentData(Context context) {
		return new ExperimentDataHelper(context).hasExperimentData();
	}

	
	// EXPERIMENT SPECIFIC
	
	public static boolean canSeeGroups(Context context) {
		// Depends only on paid status, not on any stored experiment.
		return NoomIntegrationUtils.isPaidUser(context);
	}
	
}
