/*
 * Holds every food category from the master foods database in memory, keyed by UUID, as one shared
 * instance. The first getInstance call reads all rows through FoodCategoryTable. Later calls
 * return the same object whatever database they pass, until clearInstance drops it and the next
 * call reloads.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction.SearchDatabase;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.foodlogging.FoodCategory;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FoodCategoryCache {
    
    private static FoodCategoryCache instance;
    
    private final Map<UUID, FoodCategory> categoryByUuidMap; 

    public static FoodCategoryCache getInstance(PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase) {
        SearchDatabase searchDatabase = SqliteAbstraction.onAndroid(masterFoodsDatabase.getDatabase());
        return getInstance(searchDatabase);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FoodCategoryCache getInstance(SearchDatabase masterFoodsSearchDatabase) {
        if (instance == null) {
            instance = new FoodCategoryCache(masterFoodsSearchDatabase);
        }
        return instance;
    }

    /**
     * Clear the category cache.
     */
    public static synchronized void clearInstance() {
        instance = null;
    }
    
    private FoodCategoryCache(SearchDatabase masterFoodsSearchDatabase) {
        FoodCategoryTable foodCategoryTable = new FoodCategoryTable(masterFoodsSearchDatabase);
        List<FoodCategory> foodCategories = foodCategoryTable.getAll();
        this.categoryByUuidMap = new HashMap<UUID, FoodCategory>(foodCategories.size());
        for (FoodCategory foodCategory : foodCategories) {
            // If two rows share a UUID, the later row replaces the earlier one.
            this.categoryByUuidMap.put(foodCategory.getUuid(), foodCategory);
        }
    }

    /**
     * @return Returns all the FoodCategory found in the cache. This may be a large collection.
     */
    public Collection<FoodCategory> getCategories() {
        // Returns the map's live values view rather than a copy.
        return categoryByUuidMap.values();
    }

    public FoodCategory getCategory(UUID categoryUuid) {
        // Returns null for a UUID that is not in the cache.
        return categoryByUuidMap.get(categoryUuid);
    }

}
