/*
 * Reads rows of the FoodCategory table and maps each one to a FoodCategory, including its unit
 * data. getAll fills SELECT_TEMPLATE with no filter and hands the query to queryMultiple, which
 * walks the cursor and calls createFromRow for each row. querySingle does the same for the first
 * row only.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction.SearchCursor;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction.SearchDatabase;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.wlc.foodlogging.FoodCategory;
import com.solveren.wlc.foodlogging.RawFoodUnits;
import com.lorbebex.calorific.FoodType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FoodCategoryTable {

    public static final String TABLE_NAME = "FoodCategory";
    /**
     * The trailing %s takes an optional clause after the table name; getAll passes an empty string
     * so every row is read.
     */
    private static final String SELECT_TEMPLATE =
            "SELECT uuid, code, color, name, description, caloriesPerG, caloriesPerML,"
                + "        standardUnitIncludesJson, standardUnitExcludesJson, easyUnitsJson, customUnitsJson"
                + "   FROM " + TABLE_NAME + " %s";

    private final SearchDatabase database;

    public FoodCategoryTable(SearchDatabase database) {
        this.database = database;
    }

    public List<FoodCategory> getAll() {
        String selection = "";
        String query = String.format(SELECT_TEMPLATE, selection);

        // The query has no placeholders, so it takes no arguments.
        String[] selectionArgs = null;
        return queryMultiple(query, selectionArgs);
    }

    /**
     * @return The first row mapped to FoodCategory object if it was found, null otherwise.
     */
    private FoodCategory querySingle(String sql, String[] selectionArgs) {
        SearchCursor c = database.query(sql, selectionArgs);
        FoodCategory result = null;
        // A fresh cursor sits before the first row, so the first moveToNext lands on that row and
        // returns false when the result is empty.
        if (c.moveToNext()) {
            result = createFromRow(c);
        }
        c.close();
        return result;
    }

    private List<FoodCategory> queryMultiple(String sql, String[] selectionArgs) {
        SearchCursor c = database.query(sql, selectionArgs);
        List<FoodCategory> result = new ArrayList<FoodCategory>();
        while (c.moveToNext()) {
            result.add(createFromRow(c));
        }
        c.close();
        return result;
    }

    private FoodCategory createFromRow(SearchCursor c) {
        // uuid
        int columnIndex = c.getColumnIndex("uuid");
        byte[] uuidBlob = c.getBlob(columnIndex);
        UUID uuid = UuidUtils.uuidFromBytes(uuidBlob);
        // code
        columnIndex = c.getColumnIndex("code");
        String code = c.getString(columnIndex);
        // color
        columnIndex = c.getColumnIndex("color");
        FoodType color = null;
        String colorStr = c.getString(columnIndex);
        // Null or empty color text leaves color null. DisplayableFoodFactory then drops any food
        // in this category that has no color of its own.
        if (!StringUtils.isEmpty(colorStr)) {
            color = FoodType.valueOf(colorStr);
        }
        // name
        columnIndex = c.getColumnIndex("name");
        String name = c.getString(columnIndex);
        // description
        columnIndex = c.getColumnIndex("description");
        String description = c.getString(columnIndex);
        // Unit data is parsed from the same current row, so this call must run before the cursor
        // moves on.
        RawFoodUnits rawFoodUnits = FoodDatabaseUtils.createFromRawFoodUnitsFromCursorRow(c);
        
        return new FoodCategory(uuid, code, color, name, description, rawFoodUnits);
    }

}
