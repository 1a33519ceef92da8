/*
 * Pairs the reloadable SQLite facade with two metadata records. The preloaded record describes the
 * database packaged in the app's assets, and the current record is parsed from the installed
 * file's name. The plain getters read the preloaded record and the getCurrent getters read the
 * installed one, which lets the controller compare language, schema and version. Both records can
 * be replaced after construction, as the assets are re-read or a new file is installed.
 */
package com.solveren.wlc.databases;

public class PreloadedDatabase<R extends PreloadedDatabaseDefinition<R>> {
    private ReloadableSQLiteDatabaseFacade databaseFacade;
    private PreloadedDatabaseMetaData preloadedMetaData;
    private PreloadedDatabaseMetaData currentMetaData;

    public PreloadedDatabase(
            ReloadableSQLiteDatabaseFacade databaseFacade,
            PreloadedDatabaseMetaData preloadedMetaData,
            PreloadedDatabaseMetaData currentMetaData) {
        this.databaseFacade = databaseFacade;
        this.preloadedMetaData = preloadedMetaData;
        // Goes through the same setter used after a reload, so construction and later updates
        // store the current record the same way.
        updateCurrentMetaData(currentMetaData);
    }

    protected void updatePreloadedMetaData(PreloadedDatabaseMetaData preloadedMetaData) {
        this.preloadedMetaData = preloadedMetaData;
    }

    protected void updateCurrentMetaData(PreloadedDatabaseMetaData currentMetaData) {
        this.currentMetaData = currentMetaData;
    }

    public String getName() {
        return preloadedMetaData.getName();
    }

    public boolean hasLanguageCode() {
        return preloadedMetaData.hasLanguageCode();
    }

    public String getLanguageCode() {
        return preloadedMetaData.getLanguageCode();
    }

    public int getSchemaVersion() {
        return preloadedMetaData.getSchemaVersion();
    }

    public int getDatabaseVersion() {
        return preloadedMetaData.getDatabaseVersion();
    }

    public PreloadedDatabaseMetaData.SplitType getSplitType() {
        return preloadedMetaData.getSplitType();
    }

    public String getFilename() {
        return preloadedMetaData.getFilename();
    }

    public String getCurrentLanguageCode() {
        return currentMetaData.getLanguageCode();
    }

    public int getCurrentSchemaVersion() {
        return currentMetaData.getSchemaVersion();
    }

    public int getCurrentDatabaseVersion() {
        return currentMetaData.getDatabaseVersion();
    }

    public PreloadedDatabaseMetaData.SplitType getCurrentSplitType() {
        return currentMetaData.getSplitType();
    }

    public String getCurrentFilename() {
        return currentMetaData.getFilename();
    }

    /**
     * Returning the facade rather than a raw SQLite handle keeps callers valid when the facade's
     * delegate is swapped on reload; after clearDatabase this returns null.
     */
    public SQLiteDatabaseFacade getDatabase() {
        return databaseFacade;
    }

    public void clearDatabase() {
        if (databaseFacade != null) {
            // Closing goes through the facade, and the field is cleared so a second call does
            // nothing.
            databaseFacade.close();
            databaseFacade = null;
        }
    }
}
