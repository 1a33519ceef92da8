/*
 * Builds a FoodTable over the given search database, taking the food color system from the
 * curriculum configuration reached through the context, so conditionColors are decoded according
 * to that configuration.
 */
package com.solveren.android.foodlogging.fooddatabase;

import android.content.Context;

import com.solveren.shared.curriculum.configuration.CurriculumConfiguration;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;

public class FoodTableFactory {
    
    public static FoodTable createFoodTable(SqliteAbstraction.SearchDatabase searchDatabase, Context context) {
        CurriculumConfiguration curriculumConfiguration = 
                CurriculumConfigurationManager.get(context).getCurriculumConfiguration();
        return new FoodTable(searchDatabase, curriculumConfiguration.foodColorSystem);
    }
}
