/*
 * Reads rows of the Food table from the search database and turns each into a Food object. Every
 * lookup fills the WHERE slot of SELECT_TEMPLATE and hands the query to findSingleItem, which
 * keeps the first row or null, or to queryForItems, which keeps all rows. Both read each row
 * through createFromRow and close the cursor afterwards. Uuids are written into the SQL text as
 * literals, while search document ids and barcodes are bound to "?" placeholders. createFromRow
 * turns the conditionColors bit field into a FoodType using the color system given to the
 * constructor.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.android.common.sqlite.SQLiteUtils;
import com.solveren.android.exerciselogging.utils.MathUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.wlc.foodlogging.Food;
import com.solveren.wlc.foodlogging.FoodColorSystem;
import com.solveren.wlc.foodlogging.RawFoodUnits;
import com.lorbebex.calorific.FoodType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodTable {
    
    public static final String TABLE_NAME = "Food";
    
    /**
     * The %s slot receives the WHERE clause, and createFromRow looks columns up by name, so any
     * column it reads must stay in this list.
     */
    private static final String SELECT_TEMPLATE = 
            "SELECT searchDocumentId, uuid, categoryUuid, conditionColors, barcode, name, brand, caloriesPerG, " +
                    "       caloriesPerML, standardUnitIncludesJson, standardUnitExcludesJson, easyUnitsJson, " +
                    "       customUnitsJson, nutritionalDataJson" +
                    "   FROM " + TABLE_NAME + " %s";
    
    private final SqliteAbstraction.SearchDatabase database;
    /**
     * Gives the bit position where the yellow flag group starts inside conditionColors.
     */
    private final FoodColorSystem colorSystem;
    
    public FoodTable(SqliteAbstraction.SearchDatabase database, FoodColorSystem colorSystem) {
        this.database = database;
        this.colorSystem = colorSystem;
    }
    
    public Food findByUuid(UUID uuid) {
        // The uuid goes into the SQL text as a literal; when no row matches, the result is null.
        String query = String.format(SELECT_TEMPLATE, "WHERE uuid = " + UuidUtils.encodeToSqliteString(uuid));
        return findSingleItem(query, null);
    }
    
    public List<Food> findAllByUuids(Collection<UUID> uuids) {
        List<Food> res;
        // An empty collection returns an immutable empty list without querying the database.
        if (uuids.isEmpty()) {
            res = Collections.emptyList();
        } else {
            List<String> uuidLiterals = SQLiteUtils.getUuidLiteralStrings(uuids);
            String query = String.format(SELECT_TEMPLATE, "WHERE uuid IN (" + StringUtils.join(",", uuidLiterals) + ")");
            res = queryForItems(query, null);
        }
        return res;
    }
    
    public List<Food> findAllBySearchDocumentIds(Collection<Long> searchDocumentIds) {
        List<Food> res;

        if (searchDocumentIds.isEmpty()) {
            res = Collections.emptyList();
        } else {
            // One placeholder per id, so the placeholder count always matches the number of bound
            // values.
            String placeholders = SQLiteUtils.createPlaceholderStringForInClause(searchDocumentIds.size());
            String[] selectionValues = convertSearchDocumentIdsToSelectionParameters(searchDocumentIds);
            String query = String.format(SELECT_TEMPLATE, "WHERE searchDocumentId IN (" + placeholders + ")");
            res = queryForItems(query, selectionValues);
        }

        return res;
    }

    /**
     * Selects only the three columns needed and maps each found id to
     * Food.composeBrandAndName(brand, name); ids with no row are absent from the map, and
     * duplicate ids end up as a single key.
     */
    public Map<Long, String> getBrandAndNameBySearchDocumentIdMap(Collection<Long> searchDocumentIds) {
        Map<Long, String> res;
        if (searchDocumentIds.isEmpty()) {
            res = Collections.emptyMap();
        } else {
            String placeholders = SQLiteUtils.createPlaceholderStringForInClause(searchDocumentIds.size());
            String[] selectionValues = convertSearchDocumentIdsToSelectionParameters(searchDocumentIds);

            String query =
                "SELECT searchDocumentId, name, brand" +
                "   FROM " + TABLE_NAME + " WHERE searchDocumentId IN (" + placeholders + ")";

            SqliteAbstraction.SearchCursor c = database.query(query, selectionValues);
            res = new HashMap<Long, String>(searchDocumentIds.size());
            while (c.moveToNext()) {
                long searchDocumentId = c.getLong(c.getColumnIndex("searchDocumentId"));
                String name = c.getString(c.getColumnIndex("name"));
                String brand = c.getString(c.getColumnIndex("brand"));
                String brandAndName = Food.composeBrandAndName(brand, name);
                res.put(searchDocumentId, brandAndName);
            }
            c.close();
        }

        return res;
    }

    /**
     * Turns each id into a string in the collection's iteration order, so there is one bound value
     * for each placeholder.
     */
    private String[] convertSearchDocumentIdsToSelectionParameters(Collection<Long> searchDocumentIds) {
        String[] res = new String[searchDocumentIds.size()];
        
        int i = 0;
        for (Long val : searchDocumentIds) {
            res[i] = String.valueOf(val);
            ++i;
        }
        
        return res;
    }

    /**
     * Only the first row is turned into a Food; any further rows are ignored, and null means no
     * match.
     */
    private Food findSingleItem(String query, String[] parameters) {
        SqliteAbstraction.SearchCursor c = database.query(query, parameters);
        Food res = null;
        if (c.moveToNext()) {
            res = createFromRow(c);
        }
        c.close();
        return res;
    }

    /**
     * If several barcode forms match rows, the query has no ORDER BY, so which row is returned
     * depends on the database's row order.
     */
    public Food findByBarcodeAndAlternativeBarcode(String rawBarcode) {
        // Match the barcode as well as any of its alternative forms.
        String[] barcodes = BarcodeUtils.getBarcodeWithAlternatives(rawBarcode);
        String placeholders = SQLiteUtils.createPlaceholderStringForInClause(barcodes.length);
        String query = String.format(SELECT_TEMPLATE, "WHERE barcode IN (" + placeholders + ")");
        return findSingleItem(query, barcodes);
    }

    /**
     * Builds every row in cursor order; no rows gives an empty, mutable list.
     */
    private List<Food> queryForItems(String query, String[] parameters) {
        SqliteAbstraction.SearchCursor c = database.query(query, parameters);
        List<Food> res = new ArrayList<Food>();
        while (c.moveToNext()) {
            res.add(createFromRow(c));
        }
        c.close();
        return res;
    }
    
    private Food createFromRow(SqliteAbstraction.SearchCursor c) {
        long searchDocumentId = c.getLong(c.getColumnIndex("searchDocumentId"));
        UUID uuid = UuidUtils.uuidFromBytes(c.getBlob(c.getColumnIndex("uuid")));
        // Stays null when the categoryUuid column is NULL.
        UUID categoryUuid = null;
        int categoryUuidIndex = c.getColumnIndex("categoryUuid");
        if (!c.isNull(categoryUuidIndex)) {
            categoryUuid = UuidUtils.uuidFromBytes(c.getBlob(categoryUuidIndex));
        }
        FoodType foodType = null;
        int conditionColorsIndex = c.getColumnIndex("conditionColors");
        if (!c.isNull(conditionColorsIndex)) {
            int conditionColors = c.getInt(conditionColorsIndex);
            // A NULL or zero conditionColors leaves foodType null.
            if (conditionColors != 0) {
                // Green flags sit in the low 5 bits; yellow flags are the 5 bits starting at
                // colorSystem.getLowestBit().
                int greenBitMap = conditionColors & 0x1f;
                int yellowBitMap = (conditionColors >> colorSystem.getLowestBit()) & 0x1f;
    
                // The green index is the truncated log2 of its bit map. If the yellow map is
                // nonzero, its index replaces it. For example, with lowest bit 5, conditionColors
                // 260 gives green 4 (index 2) and yellow (260 >> 5) & 31 = 8, so the final index
                // is 3.
                int colorIndex = (int)MathUtils.log2(greenBitMap & 0x1f);
                if (yellowBitMap > 0) {
                    // This gets the highest bit
                    colorIndex = (int)MathUtils.log2(yellowBitMap & 0x1f);
                }
                // The index picks a FoodType by declaration order, so reordering FoodType changes
                // this mapping, and the index must stay below the number of constants.
                foodType = FoodType.values()[colorIndex];
            }
        }
        
        String barcode = c.getString(c.getColumnIndex("barcode"));
        String name = c.getString(c.getColumnIndex("name"));
        String brand = c.getString(c.getColumnIndex("brand"));
        
        // The unit data is parsed from the same cursor row by FoodDatabaseUtils.
        RawFoodUnits rawFoodUnits = FoodDatabaseUtils.createFromRawFoodUnitsFromCursorRow(c);

        JSONObject nutritionalData = null;
        String nutritionalDataJsonString = c.getString(c.getColumnIndex("nutritionalDataJson"));
        // Malformed JSON falls back to null nutritional data instead of failing the whole row.
        if (!StringUtils.isEmpty(nutritionalDataJsonString)) {
            try {
                nutritionalData = new JSONObject(nutritionalDataJsonString);
            } catch (JSONException e) {
                nutritionalData = null;
            }
        }
        
        return new Food(searchDocumentId, uuid, categoryUuid, foodType, barcode, name, brand, rawFoodUnits, 
                        nutritionalData);
    }
}
