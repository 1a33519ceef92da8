/*
 * Applies each maintenance step to the master foods and task content preloaded databases in turn:
 * ensuring they are available with a version check, resolving a definition by name, deleting their
 * folders and files, clearing stored version-check times, and cleaning invalid downloads. No state
 * is held here; every method fetches the singleton definitions, and their managers from the given
 * context, on each call. The corruption-reset activity calls clearVersionCheckTimestamps, then
 * clearDatabaseFoldersAndFiles, then ensureAllDatabasesAreAvailableAndCheckForNewestVersion, so
 * the databases are fetched again from nothing.
 */
package com.solveren.wlc.databases;

import android.content.Context;

import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.database.TaskContentDatabaseDefinition;

public class PreloadedDatabases {

	public static void ensureAllDatabasesAreAvailableAndCheckForNewestVersion(Context context) {
		MasterFoodsDatabaseDefinition.getInstance().getManager(context).ensureDatabaseIsAvailableAndCheckForNewestVersion(0);
		TaskContentDatabaseDefinition.getInstance().getManager(context).ensureDatabaseIsAvailableAndCheckForNewestVersion(0);
	}

	/**
	 * Compares the name with the master foods definition first, then task content, so if both
	 * shared a name master foods would win; a null or unknown name matches neither and throws
	 * IllegalArgumentException.
	 */
	public static PreloadedDatabaseDefinition<?> getDefinitionByName(String databaseName) {
		PreloadedDatabaseDefinition<?> definition = MasterFoodsDatabaseDefinition.getInstance();
		if (!definition.name.equals(databaseName)) {
			definition = TaskContentDatabaseDefinition.getInstance();
			if (!definition.name.equals(databaseName)) {
				throw new IllegalArgumentException("No preloaded database definition for name: " + databaseName);
			}
		}
		return definition;
	}
	
	public static void clearDatabaseFoldersAndFiles(Context context) {
		// The staging, download and database folders go first, then each manager deletes its own
		// database file.
		FileUtils.deleteDirectory(AndroidDatabaseLocations.getDatabaseStagingFolder(context));
		FileUtils.deleteDirectory(AndroidDatabaseLocations.getDatabaseDownloadFolder(context));
		FileUtils.deleteDirectory(AndroidDatabaseLocations.getDatabaseFolder(context));
		MasterFoodsDatabaseDefinition.getInstance().getManager(context).deleteDatabaseFile();
		TaskContentDatabaseDefinition.getInstance().getManager(context).deleteDatabaseFile();
	}
	
	public static void clearVersionCheckTimestamps(Context context) {
		NoomTrainerSettings settings = new NoomTrainerSettings(context);
		String definitionName = MasterFoodsDatabaseDefinition.getInstance().name;
		// Passing null clears the stored attempt and success times for this definition name; the
		// same two calls are repeated for task content below.
		settings.setLastPreloadedDatabaseServerVersionCheckAttempt(definitionName, null);
		settings.setLastPreloadedDatabaseServerVersionCheckSuccess(definitionName, null);
		definitionName = TaskContentDatabaseDefinition.getInstance().name;
		settings.setLastPreloadedDatabaseServerVersionCheckAttempt(definitionName, null);
		settings.setLastPreloadedDatabaseServerVersionCheckSuccess(definitionName, null);
	}
	
	public static void cleanupInvalidDownloadsIfFound(Context context) {
		MasterFoodsDatabaseDefinition.getInstance().getManager(context).cleanupInvalidDownloadsIfFound();
		TaskContentDatabaseDefinition.getInstance().getManager(context).cleanupInvalidDownloadsIfFound();
	}
}
