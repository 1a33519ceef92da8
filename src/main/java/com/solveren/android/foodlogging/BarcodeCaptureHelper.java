/*
 * initializeFoodDb must run first: it requests the master foods database behind a wait dialog and
 * builds foodTable only once the database becomes available. Each detected barcode is then looked
 * up, and a match opens the log-food screen as a modal card, carrying a source record with the
 * food, its category and the code. A miss shows a dialog whose cancel button reopens the add-items
 * screen on the search tab. The nested interface lists what a scanning screen exposes to the
 * camera and decoding code.
 */
package com.solveren.android.foodlogging;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.FoodTable;
import com.solveren.android.foodlogging.fooddatabase.FoodTableFactory;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.foodlogging.Food;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.ActivityLauncher;
import com.lorbebex.resources.R;

/**
 * Looks up captured barcodes in the master foods database and opens the
 * matching food for logging, or offers to return to the food search.
 */
public class BarcodeCaptureHelper implements DialogInterface.OnClickListener {

	private final FragmentContext fragmentContext;
	/**
	 * Stays null until the database callback runs, and handleBarcodeDetected checks it for that
	 * state.
	 */
	private FoodTable foodTable;
	/**
	 * Holds the barcode passed to the most recent handleBarcodeDetected call that reached a
	 * lookup.
	 */
	private String capturedBarcode;


	public BarcodeCaptureHelper( FragmentContext fragmentContext ) {
		this.fragmentContext = fragmentContext;
	}

	public void initializeFoodDb() {
		FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(
				fragmentContext,
				new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>() {

					@Override
					public void onDatabaseAvailable(
							PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase) {
						foodTable = FoodTableFactory.createFoodTable(SqliteAbstraction
								.onAndroid(masterFoodsDatabase.getDatabase()), fragmentContext.getApplicationContext());

					}
				});
	}

	public void handleBarcodeDetected(String barcode) {
		// Without a ready table there is no lookup, so the host screen is closed instead.
		if (foodTable == null) {
			this.fragmentContext.finish();
		} else {
			capturedBarcode = barcode;
			// A null result means no food matched, which leads to the dialog branch.
			Food food = foodTable.findByBarcodeAndAlternativeBarcode(barcode);

			if (food != null) {
				FoodLoggingSource source = new FoodLoggingSource().setMasterFoodUuid(food.getUuid())
						.setCategoryMasterFoodUuid(food.getCategoryUuid()).setBarcode(barcode);

				// The intent exists only to gather the screen's starting arguments plus the SOURCE
				// extra. Only its extras are passed to the modal card.
				Intent intent = ActivityLauncher
						.withEmptyIntent(this.fragmentContext, LogFoodFragment.Extras.values())
						.withExtras(this.fragmentContext.getStartingArguments())
						.withExtra(LogFoodFragment.Extras.SOURCE, source).getCurrentIntent();
				SimpleModalCardActivity.startActivity(this.fragmentContext, LogFoodFragment.class,
						intent.getExtras());
			} else {
				// With no match the user can scan again, or cancel to go back to search.
				showSearchOrQuickAddDialog();
			}
		}
	}

	/**
	 * The positive button has no case in onClick, so pressing it just dismisses the dialog and
	 * leaves the user on the scanner.
	 */
	public void showSearchOrQuickAddDialog() {
		SimpleDialog dialog = SimpleDialog.createSimpleDialog(this.fragmentContext)
				.withText(R.string.barcode_no_item_found_text)
				.withPositiveButton(R.string.barcode_no_item_found_positive_button)
				.withNegativeButton(R.string.simple_dialog_cancel).withOnClickListener(this);
		dialog.show();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			// The starting-arguments bundle receives the tab extra, so the add-items screen
			// reopens on food search with the original meal context.
			AddItemsToMealActivity.returnToScreenWithTab(fragmentContext,
					AddItemsToMealActivity.AddItemsTab.FOOD_SEARCH, this.fragmentContext.getStartingArguments());
			break;
		default:
			break;
		}
	}

	public static interface BarcodeCaptureScreenInterface {
		void handleDecode( Result result, Bitmap barcodeBitmap, float scaleFactor );
		void drawViewfinder();
		CameraManager getCameraManager();
		ViewfinderView getViewfinderView();
		Handler getHandler();
	}
}
