/*
 * Builds one HTML page from three SQLite databases and shows it in a zoomable WebView. onCreate
 * appends, in order, four trainer tables, the task and item log lines, the calorific tables plus
 * one more trainer table, and three activity-monitor tables. The page is built in a single
 * StringBuilder that outputSingleTable appends to. The options menu adds one action that copies
 * the database file to the SD card.
 */
package com.lorbebex.noom.trainer.debug;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.solveren.android.common.sqlite.SQLiteUtils;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.common.android.file.FileAccess;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.resources.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen that outputs the contents of the app's database tables as HTML
 * for easier debugging.
 */
public class DebugTrainerTablesActivity extends BaseFragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_trainer_tables_screen);
		final WebView outputWebView = (WebView) findViewById(R.id.debug_trainer_tables_webview);

		// Database access.
		final SQLiteOpenHelper trainerDatabase = NoomDatabase.getInstance(this);
		final SQLiteOpenHelper calorificDatabase = CalorificDatabase.getInstance(this);
		// This database is only rendered as tables; its item rows are not collected into the log
		// lines.
		final SQLiteOpenHelper activityMonitorDatabase = ActivityMonitorDatabase.getInstance(this);

		// Get the text output.
		List<String> output = new ArrayList<String>();
		// The log lines come from the task rows, then from item rows in the trainer database, then
		// from item rows in the calorific database.
		output.addAll(MessagesReplicationDebugUtils.debugLogAllTaskRows(this, true));
		output.addAll(MessagesReplicationDebugUtils.debugLogAllItemRows(true, trainerDatabase.getReadableDatabase()));
		output.addAll(MessagesReplicationDebugUtils.debugLogAllItemRows(true, calorificDatabase.getReadableDatabase()));

		StringBuilder sbOutput = new StringBuilder();
		sbOutput.append("<html>");
		sbOutput.append("<head></head>");
		sbOutput.append("<body>");
		sbOutput.append("<font face='monospace'>");

		// Each table is appended exactly as the debug utility returns it, followed by a line
		// break. Only the log lines below get the nobr and &nbsp; treatment.
		outputSingleTable(trainerDatabase, "Actions", sbOutput);
		outputSingleTable(trainerDatabase, "Assignments", sbOutput);
		outputSingleTable(trainerDatabase, "BloodPressureLog", sbOutput);
		outputSingleTable(trainerDatabase, "BloodGlucoseLog", sbOutput);

		for (String outputLine : output)
		{
			// Spaces become &nbsp; inside nobr so the monospace columns keep their alignment and
			// lines do not wrap.
			sbOutput.append("<nobr>").append(outputLine.replace(" ", "&nbsp;")).append("</nobr><br>");
		}
		sbOutput.append("<br>");

		// Display the tables for all other items.
		outputSingleTable(calorificDatabase, "SavedMeals", sbOutput);
		outputSingleTable(calorificDatabase, "Settings", sbOutput);
		outputSingleTable(calorificDatabase, "UserProfile", sbOutput);
		outputSingleTable(calorificDatabase, "FoodEntries", sbOutput);
		// This one comes from the trainer database even though it is placed among the calorific
		// tables.
		outputSingleTable(trainerDatabase, "GroupNotificationsTable", sbOutput);

		// Activity monitor tables.
		outputSingleTable(activityMonitorDatabase, "ActivityDailySummaries", sbOutput);
		outputSingleTable(activityMonitorDatabase, "ActivityMonitorEntries", sbOutput);
		outputSingleTable(activityMonitorDatabase, "ItemUploadStatus", sbOutput);

		sbOutput.append("</font>");
		sbOutput.append("</body>");
		sbOutput.append("</html>");

		// Load into the webview and enable zooming so this output is usable.
		outputWebView.loadDataWithBaseURL(null, sbOutput.toString(), "text/html", "utf-8", null);
		outputWebView.getSettings().setSupportZoom(true);
		outputWebView.getSettings().setBuiltInZoomControls(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.trainer_table_debug_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean performedAction = false;

		// Only the dump item is handled; any other item returns false without calling super.
		if (item.getItemId() == R.id.dump_noom_database)
		{
			dumpNoomDatabase();
			performedAction = true;
		}

		return performedAction;
	}

	/**
	 * Copies the Noom database file to the root of the SD card.
	 */
	public void dumpNoomDatabase()
	{
		// The source and destination use the same file name, so the copy appears under that name
		// at the SD card path.
		String inFileName = SQLiteUtils.getDatabasePath(this, "noomDb3");
		String outFileName = String.format("%s/%s", FileAccess.SD_CARD_PATH, "noomDb3");

		File input = new File(inFileName);
		File output = new File(outFileName);

		try
		{
			FileUtils.copy(input, output);
		}
		catch (IOException e)
		{
			// A failed copy is only printed, and nothing is shown on screen.
			e.printStackTrace();
		}
	}

	private void outputSingleTable(SQLiteOpenHelper db, String tableName, StringBuilder sbOutput)
	{
		List<String> output = MessagesReplicationDebugUtils.debugTableView(db, tableName);
		for (String outputLine : output)
		{
			sbOutput.append(outputLine);
		}
		sbOutput.append("<br>");
	}

}
