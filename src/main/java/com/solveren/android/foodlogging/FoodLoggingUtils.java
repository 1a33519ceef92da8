/*
 * Static helpers for starting food logging: building a FoodLoggingController for a date and meal
 * time slot, confirming deletion of a food entry, and requesting the master foods database behind
 * a waiting dialog. The three createFoodLoggingController overloads chain from a Bundle down to an
 * explicit date and time slot. They fill any gaps with the current time slot and the beginning of
 * today. The database requests hand a listener to the database manager; the version-check variant
 * wraps the caller's listener so a version check starts before the caller is notified.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseWaitDialogConfiguration;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.databases.download.DownloadableDatabaseUpdateService;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

import java.util.Calendar;

public class FoodLoggingUtils {

	public static FoodLoggingController createFoodLoggingController(Context context, Bundle extras) {
		// A time slot in the extras takes priority; otherwise the slot computed for the current
		// time is used.
		TimeSlot timeSlot = ActivityDataUtils.getTimeSlot(TimeSlotUtils.computeTimeSlotForCurrentTime(context), extras, null);
		return createFoodLoggingController(context, extras, timeSlot);
	}

	public static FoodLoggingController createFoodLoggingController(Context context, Bundle extras, TimeSlot defaultTimeSlot) {
		// Defaults to the beginning of today when the extras carry no date, so the FoodDay lookup
		// works on whole days.
		Calendar date = ActivityDataUtils.getDate(DateUtils.getBeginningOfDay(Calendar.getInstance()), extras, null);
		return createFoodLoggingController(context, date, defaultTimeSlot);
	}

	public static FoodLoggingController createFoodLoggingController(Context context, Calendar date, TimeSlot timeSlot) {
		FoodEntriesTable foodEntriesTable = getFoodEntriesTable(context);
		// Builds a new table instance on every call. The FoodDay is loaded once here, and the
		// controller reloads it later in getCurrentlyLoggedMeal.
		FoodDay foodDay = foodEntriesTable.getFoodDay(date);
		return new FoodLoggingController(context, foodDay, timeSlot, date, foodEntriesTable);
	}

	public static FoodEntriesTable getFoodEntriesTable(Context context) {
		return new FoodEntriesTable(context);
	}
	
	public static void promptUserToDeleteFoodEntry(Context context, long rowId, FoodLoggingController foodLoggingController, final Runnable onDeleteTask){
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
				// The dialog is dismissed for any button, but only the Yes button runs
				// onDeleteTask. Any actual deletion is left to that runnable.
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						onDeleteTask.run();
						break;	
					default: 
						break;
				}				
			}						
		};
		
		SimpleDialog.createSimpleDialog(context)
			.withTitle(R.string.log_food_remove_title)
			.withText(R.string.log_food_remove_text)
			.withPositiveButton(R.string.simple_dialog_yes)
			.withNegativeButton(R.string.simple_dialog_no)
			.withOnClickListener(listener).show();	
	}
	
	public static void requestMasterFoodsDatabaseWithWaitingDialog(FragmentContext context,
			PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition> listener) {
		
		// The manager is looked up with the application context, while the waiting dialog is shown
		// through the fragment context.
		MasterFoodsDatabaseDefinition.getInstance().getManager(context.getApplicationContext()).requestDatabaseWithWaitingDialog(
				context, new MasterFoodsDatabaseWaitDialogConfiguration(context), listener);
	}	
	
	public static void requestMasterFoodsDatabaseWithWaitingDialogAndVersionCheck(final FragmentContext context,
			final PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition> listener) {
		
		requestMasterFoodsDatabaseWithWaitingDialog(context, new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>() {
			@Override
			public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
				// The version check starts before the caller's listener runs. The listener may be
				// null, in which case only the check happens.
				DownloadableDatabaseUpdateService.initiateVersionCheck(context, database, 0);
				if (listener != null) {
					listener.onDatabaseAvailable(database);
				}
			}
		});
	}
	
}
