/*
 * Implements the debug options menu, which only has effect when LocalConfigurationFlags.DEBUG_USER
 * is set. An activity adds the menu with addDebugMenuIfInDebugMode, can refresh the task-database
 * item title with updateDebugMenu, and passes clicks to handleDebugMenuClickIfInDebugMode. That
 * method maps the item id to one action: resetting or clearing app data, opening debug screens,
 * toggling pro and platinum status, sending a dummy one-time purchase, deleting today's tasks, or
 * replacing the task content database. The boolean results follow the menu convention: true means
 * the menu was added or the click was consumed.
 */
package com.lorbebex.noom.trainer.debug;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solveren.wlc.databases.PreloadedDatabaseMetaData;
import com.solveren.wlc.databases.ResetAndReloadDatabasesAfterCorruptionActivity;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.OneTimePurchaseInfo;
import com.lorbebex.common.android.utils.PurchaseInfo;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.noom.ResetUtils;
import com.lorbebex.noom.experiments.ManualExperimentSelector;
import com.lorbebex.noom.pro.ProRefresherService;
import com.lorbebex.noom.trainer.database.TaskContentDatabaseDefinition;
import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.payment.googleplay.GooglePlayPurchaseConstants;
import com.lorbebex.payment.googleplay.GooglePlayPurchaseDataUploader;
import com.lorbebex.payment.googleplay.model.Purchase;
import com.lorbebex.payment.googleplay.model.VerifiedPurchase;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugMenuHelper
{

	/**
	 * For a normal user the menu is left untouched and false is returned, so the caller can fall
	 * back to its own result.
	 */
	public static boolean addDebugMenuIfInDebugMode(MenuInflater menuInflater, Menu menu, int menuResource)
	{
		boolean result;
		if (LocalConfigurationFlags.DEBUG_USER)
		{
			menuInflater.inflate(menuResource, menu);
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	public static boolean handleDebugMenuClickIfInDebugMode(final Activity activity, MenuItem item)
	{
		// Returning false lets the caller handle the item itself.
		if (!LocalConfigurationFlags.DEBUG_USER)
		{
			return false;
		}

		final int id = item.getItemId();
		return performActionFromId(id, activity);
	}

	/**
	 * The item id is matched against each debug id in turn. Every matched branch returns true, and
	 * unknown ids return false. The crash branch never returns because it throws.
	 */
	private static boolean performActionFromId(int id, final Activity activity)
	{
		final boolean result;
		
		if (id == R.id.reset)
		{
			final OnClickListener onClickListener = new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int which)
				{
					// The reset runs only on the positive button, and either button dismisses the
					// dialog.
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						ResetUtils.resetNoom(activity);
					}
					dialogInterface.dismiss();
				}
			};
			
			SimpleDialog.createSimpleDialog(activity)
					.withTitle(R.string.debug_reset_title)
					.withText(R.string.debug_reset_body)
					.withPositiveButton(R.string.debug_reset_yes)
					.withNegativeButton(R.string.debug_reset_no)
					.withOnClickListener(onClickListener)
					.show();
			result = true;
		}
		else if (id == R.id.clear_data)
		{
			ResetUtils.clearApplicationDataAndShutDown(activity);
			result = true;
		}
		else if (id == R.id.clear_cache)
		{
			ResetUtils.clearApplicationCache(activity);
			// The cache is cleared before the shutdown so that the next launch starts without it.
			ResetUtils.shutDown(activity);
			result = true;
		}
		else if (id == R.id.debug_menu_crash)
		{
			// Throws so the app crashes on demand, which is why this branch assigns no result.
			throw new RuntimeException("I am a WALRUS!!!");
		}
		else if (id == R.id.change_date)
		{
			// Opens the system date settings screen rather than changing any date inside the app.
			activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
			result = true;
		}
		else if (id == R.id.launch_table_output_activity)
		{
			activity.startActivity(new Intent(activity, DebugTrainerTablesActivity.class));
			result = true;
		}
		else if (id == R.id.launch_noom_user_page)
		{
			activity.startActivity(new Intent(activity, DisplayNoomUserActivity.class));
			result = true;
		}
		else if (id == R.id.check_pro_status)
		{
			final Intent proRefresherServiceIntent = new Intent(activity, ProRefresherService.class);
			activity.startService(proRefresherServiceIntent);
			result = true;
		}
		else if (id == R.id.debug_menu_go_pro)
		{
			debugOnlyEnableProAndGoToTrainerScreen(activity);
			result = true;
		}
		else if (id == R.id.debug_menu_go_platinum)
		{
			debugEnablePlatinumAndGoToTrainerScreen(activity);
			result = true;
		}
		else if (id == R.id.debug_menu_one_time_payment_ping)
		{
			debugOnlyEnableProViaOneTimePayment(activity, false);
			result = true;
		}
		else if (id == R.id.debug_menu_one_time_payment_ping_platinum)
		{
			debugOnlyEnableProViaOneTimePayment(activity, true);
			result = true;
		}
		else if (id == R.id.unbuy_trainer)
		{
			// Clears both pro and platinum, relaunches through NoomLauncher, then finishes this
			// activity so it is not left on the back stack.
			NoomIntegrationUtils.setProAndPlatinum(activity.getApplicationContext(), false, false);
			activity.startActivity(NoomLauncher.getIntentToLaunchNoom(activity));
			activity.finish();
			result = true;
		}
		else if (id == R.id.select_experiments)
		{
			final ManualExperimentSelector manualExperimentSelector = new ManualExperimentSelector(activity);
			manualExperimentSelector.showDialogAndSelectExperiments();
			result = true;
		}
		else if (id == R.id.add_any_task)
		{
			activity.startActivity(new Intent(activity, SearchAvailableTasksActivity.class));
			result = true;
		}
		else if (id == R.id.delete_todays_tasks)
		{
			final TasksTable tasksTable = TasksTable.getInstance(activity.getApplicationContext());
			// Today is taken from Calendar.getInstance(), so it uses the device's current date and
			// default time zone.
			tasksTable.deleteTasksForDay(Calendar.getInstance());
			result = true;
		}
		else if (id == R.id.update_task_db)
		{
			updateTestContentDb(activity);
			result = true;
		}
		else if (id == R.id.reset_task_db)
		{
			resetTestContentDb(activity);
			result = true;
		}
		else
		{
			result = false;
		}

		return result;
	}

	private static void updateTestContentDb(Context context)
	{
		// The template's three %d fields take the schema version, the same schema version again,
		// and a version number.
		final String downloadFilePath = "https://content.app.example/contentdb/%d/taskcontent.%d.%d.FULL.dat.zip";
		final Calendar now = Calendar.getInstance();
		final int schemaVersion = TaskContentDatabaseDefinition.getInstance().currentSchemaVersion;
		// Uses the current time in whole seconds, so each call produces a higher version than
		// earlier calls. For example, 1,000,000,000,500 ms becomes 1000000000 because integer
		// division drops the 500 ms.
		int versionNumber = (int)(now.getTimeInMillis() / 1000);
		final Uri databaseUri = Uri.parse(String.format(downloadFilePath, schemaVersion, schemaVersion, versionNumber));
		// The task content manager receives the URI as a newly available database version.
		TaskContentDatabaseDefinition.getInstance().getManager(context).onNewDatabaseVersionAvailable(databaseUri);
	}
	
	/**
	 * Only confirming the dialog launches the reset-and-reload activity; cancelling just closes
	 * it.
	 */
	private static void resetTestContentDb(final Context context)
	{
		// Dialog event handler to start the database activity if 'ok' is clicked.
		OnClickListener dialogResponseHandler = new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int button)
			{
				if (button == DialogInterface.BUTTON_POSITIVE)
				{
					ResetAndReloadDatabasesAfterCorruptionActivity.launchActivity(context);
				}
				dialog.dismiss();
			}
		};

		// Setup dialog window with options and button handler.
		SimpleDialog.createSimpleDialog(context)
				.withTitle(R.string.clear_content_db_dialog_title)
				.withText(R.string.clear_content_db_dialog_text)
				.withPositiveButton(R.string.simple_dialog_ok)
				.withNegativeButton(R.string.simple_dialog_cancel)
				.withPositiveButtonEnabled(true)
				.withOnClickListener(dialogResponseHandler)
				.show();
	}
	
	/**
	 * Precondition: the menu must contain the update_task_db item, or findItem returns null and
	 * setTitle fails.
	 */
	public static void updateDebugMenu(Context context, Menu menu)
	{
		// Update the "current database" debug menu item with the version of the current database.
		MenuItem currentTaskDb = menu.findItem(R.id.update_task_db);
		String currentDbVersionString = "Current Task db: %s. Click to update.";
		
		// -1 is shown when the manager has no metadata yet.
		int databaseVersion = -1;
		PreloadedDatabaseMetaData metaData = TaskContentDatabaseDefinition.getInstance().getManager(context).getMetaData();
		if (metaData != null)
			databaseVersion = metaData.getDatabaseVersion();
		
		// For example, database version 42 gives the title "Current Task db: 42. Click to update."
		currentDbVersionString = String.format(currentDbVersionString, databaseVersion);
		currentTaskDb.setTitle(currentDbVersionString);
	}
	
	/**
	 * The debug check is repeated here because this method is public and can be called from
	 * outside the menu. It turns on pro only, leaves platinum off, then opens the trainer screen.
	 */
	public static void debugOnlyEnableProAndGoToTrainerScreen(Context context)
	{
		if (LocalConfigurationFlags.DEBUG_USER)
		{
			NoomIntegrationUtils.setProAndPlatinum(context, true, false);
			context.startActivity(NoomLauncher.getIntentToLaunchNoom(context));
		}
	}

	/**
	 * Same as the pro-only method above, except that both pro and platinum are turned on.
	 */
	public static void debugEnablePlatinumAndGoToTrainerScreen(Context context)
	{
		if (LocalConfigurationFlags.DEBUG_USER)
		{
			NoomIntegrationUtils.setProAndPlatinum(context, true, true);
			context.startActivity(NoomLauncher.getIntentToLaunchNoom(context));
		}
	}
	
	/**
	 * Builds a dummy purchase whose developer payload is a one-day OneTimePurchaseInfo tagged with
	 * the user's access code. It wraps that as a VerifiedPurchase and uploads it, and only after
	 * the upload call returns does it set the local pro or platinum status.
	 */
	private static void debugOnlyEnableProViaOneTimePayment(Context context, boolean shouldEnablePlatinum)
	{
		if (!LocalConfigurationFlags.DEBUG_USER)
		{
			return;
		}
		
		try
		{
			final int days = 1;
			final int recurrenceTimeUnit = -1;
			final String dealCode = null;
			final PurchaseInfo purchaseInfo = new OneTimePurchaseInfo(days, recurrenceTimeUnit, dealCode);
			String accessCode = new AccessCodeSettings(context).getAccessCode();
			purchaseInfo.setAccessCode(accessCode);
			final String developerPayload = purchaseInfo.toJson();
			
			// nextInt(999999) yields 0 to 999998, so ids run from "DUMMY-0" to "DUMMY-999998".
			// Repeated calls can produce the same id, and the same value also serves as the token.
			final String dummyOrderId = "DUMMY-" + new Random().nextInt(999999);
			JSONObject dummyPurchase = new JSONObject();
			dummyPurchase.put("orderId", dummyOrderId);
			dummyPurchase.put("packageName", context.getPackageName());
			dummyPurchase.put("purchaseTime", new Date().getTime());
			// The state is sent as the enum ordinal, so reordering PurchaseState would change the
			// value sent.
			dummyPurchase.put("purchaseState", GooglePlayPurchaseConstants.PurchaseState.PURCHASED.ordinal());
			dummyPurchase.put("developerPayload", developerPayload);
			dummyPurchase.put("token", dummyOrderId);
			final String purchaseJson = dummyPurchase.toString();
			final Purchase purchase = new Purchase(purchaseJson, null);
			
			final VerifiedPurchase verifiedPurchase = VerifiedPurchase.buildFromPurchase(purchase);
			
			new GooglePlayPurchaseDataUploader(context).uploadPurchase(verifiedPurchase);
			
			if (shouldEnablePlatinum)
			{
				debugEnablePlatinumAndGoToTrainerScreen(context);
			}
			else
			{
				debugOnlyEnableProAndGoToTrainerScreen(context);
			}
		}
		catch (JSONException e)
		{
			// A JSON failure is rethrown unchecked, so it crashes the app instead of leaving pro
			// status half-applied.
			throw new RuntimeException(e);
		}
	}
	
}
