package com.solveren.android.foodlogging;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseMetaData;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader.DatabaseDownload;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader.DatabaseDownloadFilter;
import com.solveren.wlc.databases.download.DatabaseUpdateDownloader.DownloadStatus;
import com.lorbebex.calorific.settings.CalorificSettings;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.resources.R;

import java.util.List;

/**
 * Handles the full master foods database download while only a partial split is installed.
 * showDownloadOverCellularDialogIfPartialAndPaused shows a cellular-download prompt at most once
 * per settings flag, and only when the partial split is present and the matching download is
 * paused. The prompt can open Wi-Fi settings, restart the download over cellular data, or be put
 * off, and its showing and the choice made are each sent as an unauthenticated event. The current
 * download is looked up again on each use rather than stored.
 */
public class DownloadableFoodDatabaseController{
	
	private Context context;
	private MasterFoodsDatabaseDefinition definition;
	private DatabaseUpdateDownloader downloader;
	
	public DownloadableFoodDatabaseController(Context context){
		this.context = context;
		definition = MasterFoodsDatabaseDefinition.getInstance();
		downloader = new DatabaseUpdateDownloader(context);
	}

	public boolean isDownloadRequired( PreloadedDatabase<MasterFoodsDatabaseDefinition> preloadedDatabase ){
		// A PARTIAL split type means the full database still has to be downloaded.
		return preloadedDatabase.getCurrentSplitType() == PreloadedDatabaseMetaData.SplitType.PARTIAL;
	}
	
	public void showDownloadOverCellularDialogIfPartialAndPaused( PreloadedDatabase<MasterFoodsDatabaseDefinition> preloadedDatabase ){
		CalorificSettings settings = new CalorificSettings(context);
		
		// The flag is set only after the dialog is shown, so while the download is not paused each
		// call checks again.
		if (!settings.getSeenDownloadOverCellularDialog()) {
			if (isDownloadRequired(preloadedDatabase)) {
				DatabaseDownload currentDownload = getCurrentDatabaseDownload();
				if (currentDownload != null && currentDownload.status == DownloadStatus.PAUSED) {
					showDownloadOverCellularDialog();
					settings.setSeenDownloadOverCellularDialog(true);
				}
			}
		}
	}
	
	public DatabaseDownload getCurrentDatabaseDownload(){
		DatabaseDownloadFilter currentProgressFilter = new DatabaseDownloadFilter().withDefinitionFilter( definition )
				.withStatusFilter(DownloadStatus.PAUSED, DownloadStatus.RUNNING, DownloadStatus.DONE);
		List<DatabaseDownload> currentDownloadProgress = downloader.getFilteredDatabaseDownloads(currentProgressFilter);
		// Returns the first match in the order the downloader lists them, or null when none is
		// paused, running or done.
		DatabaseDownload currentDatabaseDownload = (currentDownloadProgress.size() > 0) ? currentDownloadProgress.get(0) : null;
		return currentDatabaseDownload;
	}
	
	public void showDownloadOverCellularDialog(){
		DatabaseDownload currentDatabaseDownload = getCurrentDatabaseDownload();
		// With no matching download the method shows nothing and sends no event.
		if( currentDatabaseDownload != null ){
			CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.PRELOADED_DATABASE_DIALOG )
			.withInfo( "cell_dialog_shown" )
			.send();
			
			SimpleDialog.createSimpleDialog(context).withTitle(R.string.food_database_download_title)
					.withText(R.string.food_database_download_text).withVerticalButtons()
					.withPositiveButton(R.string.food_database_download_turn_on_wifi)
					.withNeutralButton(R.string.food_database_download_download_cell)
					.withNegativeButton(R.string.food_database_download_later)
					.withOnClickListener( new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The Later button and any other dismissal match no case, so the
							// second event is sent with a null info value.
							String info = null;
							switch( which ){
							case DialogInterface.BUTTON_POSITIVE:
								info = "sent_to_wifi";
								gotoWifiSettings();
								break;
							case DialogInterface.BUTTON_NEUTRAL:
								info = "switch_to_cell";
								switchCurrentDownloadToCelluarData();
								break;
							}
							
							CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.PRELOADED_DATABASE_DIALOG )
								.withInfo( info )
								.send();
							
						}
					}).show();
		}
	}

	private void gotoWifiSettings(){
		context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	private void switchCurrentDownloadToCelluarData() {
		// The download is looked up again when the button is clicked. If none matches by then,
		// nothing is restarted.
		DatabaseDownload currentDatabaseDownload = getCurrentDatabaseDownload();
		if( currentDatabaseDownload != null ){
			downloader.restartDownloadOverCellular(currentDatabaseDownload);
		}
	}
	
}
