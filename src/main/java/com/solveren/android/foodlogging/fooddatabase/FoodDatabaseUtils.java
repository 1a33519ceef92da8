/*
 * Reads the current row of a search cursor into a RawFoodUnits value. The calories-per-gram and
 * calories-per-millilitre columns become nullable Doubles. The four JSON unit-description columns
 * are passed through as unparsed strings. The cursor must already be on a row that has all six
 * named columns.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.wlc.foodlogging.RawFoodUnits;

public class FoodDatabaseUtils
{

    public static RawFoodUnits createFromRawFoodUnitsFromCursorRow(SqliteAbstraction.SearchCursor cursor)
    {
        int caloriesPerGIndex = cursor.getColumnIndex("caloriesPerG");
        Double caloriesPerG = null;
        // isNull is checked before getDouble so that an SQL NULL stays null, which keeps "no
        // density known" apart from a real value such as 0.0.
        if (!cursor.isNull(caloriesPerGIndex))
        {
            caloriesPerG = cursor.getDouble(caloriesPerGIndex);
        }

        int caloriesPerMLIndex = cursor.getColumnIndex("caloriesPerML");
        Double caloriesPerML = null;
        if (!cursor.isNull(caloriesPerMLIndex))
        {
            caloriesPerML = cursor.getDouble(caloriesPerMLIndex);
        }

        String standardUnitIncludesJson = cursor.getString(cursor.getColumnIndex("standardUnitIncludesJson"));
        String standardUnitExcludesJson = cursor.getString(cursor.getColumnIndex("standardUnitExcludesJson"));

        String easyUnitsJson = cursor.getString(cursor.getColumnIndex("easyUnitsJson"));
        String customUnitsJson = cursor.getString(cursor.getColumnIndex("customUnitsJson"));

        return new RawFoodUnits(caloriesPerG, caloriesPerML, standardUnitIncludesJson, standardUnitExcludesJson,
                easyUnitsJson, customUnitsJson);
    }
}
