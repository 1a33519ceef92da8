/*
 * Drives the export settings screen. Four checkboxes choose which kinds of data to export, and a
 * separate entry starts the export. The constructor writes true for any checkbox value that is
 * missing from the screen's shared preferences file, then sets each checkbox from the stored
 * value. The export entry is enabled only while at least one kind is on. Starting an export runs
 * the export task in parallel, with this object as its completion listener. A non-empty result is
 * then offered to other apps through a share chooser.
 */
package com.lorbebex.noom.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.lorbebex.common.android.utils.PreferenceFileHelper;
import com.lorbebex.noom.export.ExportNoomDataTask;
import com.lorbebex.resources.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExportPreferenceController implements Preference.OnPreferenceClickListener, ExportNoomDataTask.OnExportCompletedListener
{
	private Context context;
	private PreferenceFileHelper preferenceFileHelper;
	private PreferenceScreen preferences;

	private String exerciseKey;
	private String weightDataKey;
	private String mealKey;
	private String graphKey;
	private String exportKey;
	
	public ExportPreferenceController(Context context, PreferenceScreen preferences)
	{
		this.context = context;
		this.preferences = preferences;

		// Uses the same named shared preferences file as the screen's PreferenceManager, so values
		// the checkboxes save are visible here.
		preferenceFileHelper = new PreferenceFileHelper(context, preferences.getPreferenceManager().getSharedPreferencesName());

		Resources resources = context.getResources();

		exerciseKey = resources.getString(R.string.key_export_exercise_data_enabled);
		weightDataKey = resources.getString(R.string.key_export_weight_data_enabled);
		mealKey = resources.getString(R.string.key_export_meal_data_enabled);
		graphKey = resources.getString(R.string.key_export_weight_graph_enabled);
		exportKey = resources.getString(R.string.key_export_perform);

		String[] keys =
				new String[] { exerciseKey, weightDataKey, mealKey, graphKey };

		for (String key : keys)
		{
			// When a key has no stored value, true is written, so each export kind starts out
			// enabled.
			if (!preferenceFileHelper.hasKey(key))
			{
				preferenceFileHelper.setBoolean(key, true);
			}
			
			CheckBoxPreference preference = (CheckBoxPreference)preferences.findPreference(key);
			// The checkbox state comes from the stored value, not from any default in the XML.
			preference.setChecked(preferenceFileHelper.getBoolean(key, false));
			preference.setOnPreferenceClickListener(this);
		}

		Preference doExport = preferences.findPreference(exportKey);
		doExport.setOnPreferenceClickListener(this);
		doExport.setEnabled(isAnyExportEnabled());
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		if (preference.getKey().equals(exportKey))
		{
			ExportNoomDataTask exportData = new ExportNoomDataTask(context, this);
			exportData.executeInParallel();
		}
		else
		{
			// Preference click listeners run after a checkbox has toggled and saved its value, so
			// this re-check sees the new state.
			preferences.findPreference(exportKey).setEnabled(isAnyExportEnabled());
		}
		return true;
	}

	@Override
	public void onExportCompleted(List<File> exportedFiles)
	{
		// A null or empty result list opens no share chooser.
		if (exportedFiles != null && !exportedFiles.isEmpty())
		{
			// The current date, formatted as year-month-day in the default locale, goes into both
			// the subject and the body text.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String date = dateFormat.format(new Date());
			Intent shareIntent;

			ArrayList<Uri> uriList = new ArrayList<Uri>();
			for (File attachment : exportedFiles)
			{
				// Each exported file is attached as a file-scheme URI in EXTRA_STREAM.
				uriList.add(Uri.fromFile(attachment));
			}

			shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.setType("text/html");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Noom Data Export - " + date);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Attached is a data export from Noom as of " + date);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
			context.startActivity(Intent.createChooser(shareIntent, context.getResources()
			        .getString(R.string.export_chooser_title)));
		}
	}
	
	/**
	 * A missing key counts as enabled, so the result is false only when all four are stored as
	 * false. Example: exercise false, weight false, meal false and graph unset gives true.
	 */
	private boolean isAnyExportEnabled()
	{
		return (preferenceFileHelper.getBoolean(exerciseKey, true) ||
				preferenceFileHelper.getBoolean(weightDataKey, true) ||
				preferenceFileHelper.getBoolean(mealKey, true) ||
				preferenceFileHelper.getBoolean(graphKey, true));
	}
}
