/*
 * Lazily creates a single shared definition of the preloaded "foods" database at schema version 5
 * on external storage. clearInstance drops it, so the next getInstance call builds a new one.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.android.foodlogging.RecentlyLoggedFoodCache;
import com.solveren.wlc.databases.PreloadedDatabaseDefinition;

public class MasterFoodsDatabaseDefinition extends PreloadedDatabaseDefinition<MasterFoodsDatabaseDefinition> {

    private static MasterFoodsDatabaseDefinition instance;

    public static synchronized MasterFoodsDatabaseDefinition getInstance() {
        if(instance == null) {
            instance = new MasterFoodsDatabaseDefinition(5, "foods", PreloadedDatabaseDefinition.StorageType.EXTERNAL);
        }
        return instance;
    }
    
    public static synchronized void clearInstance() {
        instance = null;
    }
    
    protected MasterFoodsDatabaseDefinition(int currentSchemaVersion, String name,
            PreloadedDatabaseDefinition.StorageType storageType) {
        super(currentSchemaVersion, name, storageType);
    }

    /**
     * After the database is reloaded, the food search, food category and recently logged food
     * caches are cleared, so none of them keeps data from the replaced database.
     */
    @Override
    protected void onDatabaseReloaded() {
        super.onDatabaseReloaded();
        FoodSearch.clearCaches();
        FoodCategoryCache.clearInstance();
        RecentlyLoggedFoodCache.clearInstance();
    }
}
