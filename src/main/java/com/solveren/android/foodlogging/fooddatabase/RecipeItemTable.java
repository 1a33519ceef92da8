/*
 * Reads rows of the Recipe table into RecipeItem objects, looking them up by uuid, by a collection
 * of uuids, by search document ids, or fetching every row. Each lookup fills the WHERE slot of
 * SELECT_TEMPLATE and passes the query to findSingleItem, which returns the first row or null, or
 * to queryForItems, which returns all rows. Both build items through createFromRow and close the
 * cursor. No values are bound: uuids and ids are written directly into the SQL text. JSON columns
 * are passed through as raw strings, and the two date columns are read through
 * SqliteAbstractionUtils.safeGetDate.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.android.common.sqlite.SQLiteUtils;
import com.solveren.android.foodlogging.recipes.models.RecipeItem;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class RecipeItemTable {

    public static final String TABLE_NAME = "Recipe";

    /**
     * The %s slot takes a WHERE clause, or an empty string to select every row; createFromRow
     * reads these columns by name, so they must stay listed here.
     */
    private static final String SELECT_TEMPLATE =
            "SELECT searchDocumentId, uuid, name, imageUrl, description, nutritionalNotes, " +
                    "ingredientsJson, recipeStepsJson, recipeCompositionJson, tagCloudJson, preparationTime, " +
                    "numberOfServings, caloriesPerServing, publishDate, featureDate, sourceBy" +
                    "   FROM " + TABLE_NAME + " %s";

    private final SqliteAbstraction.SearchDatabase database;


    public RecipeItemTable(SqliteAbstraction.SearchDatabase database) {
        this.database = database;
    }

    public RecipeItem findByUuid(UUID uuid) {
        String query = String.format(SELECT_TEMPLATE, "WHERE uuid = " + UuidUtils.encodeToSqliteString(uuid));
        // The uuid is written into the SQL text as a literal; null means no row matched.
        return findSingleItem(query, null);
    }

    public List<RecipeItem> findAllByUuids(Collection<UUID> uuids) {
        List<RecipeItem> res;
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

    public List<RecipeItem> findAllBySearchDocumentIds(List<Long> searchDocumentIds) {
        List<RecipeItem> res;
        // An empty id list returns an empty list without querying the database.
        if (CollectionUtils.isEmpty(searchDocumentIds)) {
            res = Collections.emptyList();
        } else {
            // Ids are joined straight into the SQL text, so [4, 9] becomes "WHERE searchDocumentId
            // IN (4,9)". Results follow the cursor's order, not the order of the input list.
            String query = String.format(SELECT_TEMPLATE, "WHERE searchDocumentId IN (" +
                                                          StringUtils.join(",", searchDocumentIds) + ")");
            res = queryForItems(query, null);
        }
        return res;
    }

    public List<RecipeItem> findAll() {
        // An empty string leaves the query with no WHERE clause, so every recipe row is returned.
        String query = String.format(SELECT_TEMPLATE, "");
        return queryForItems(query, null);
    }

    /**
     * Only the first row is turned into a RecipeItem; any further rows are ignored.
     */
    private RecipeItem findSingleItem(String query, String[] parameters) {
        SqliteAbstraction.SearchCursor c = database.query(query, parameters);
        RecipeItem res = null;
        if (c.moveToNext()) {
            res = createFromRow(c);
        }
        c.close();
        return res;
    }

    /**
     * Builds every row in cursor order; no rows gives an empty, mutable list.
     */
    private List<RecipeItem> queryForItems(String query, String[] parameters) {
        SqliteAbstraction.SearchCursor c = database.query(query, parameters);
        List<RecipeItem> res = new ArrayList<RecipeItem>();
        while (c.moveToNext()) {
            res.add(createFromRow(c));
        }
        c.close();
        return res;
    }

    /**
     * The JSON columns are passed to RecipeItem as unparsed text, and the dates are read by column
     * name through safeGetDate rather than through getColumnIndex here.
     */
    private RecipeItem createFromRow(SqliteAbstraction.SearchCursor c) {
        long searchDocumentId = c.getLong(c.getColumnIndex("searchDocumentId"));
        UUID uuid = UuidUtils.uuidFromBytes(c.getBlob(c.getColumnIndex("uuid")));
        String name = c.getString(c.getColumnIndex("name"));
        String imageUrl = c.getString(c.getColumnIndex("imageUrl"));
        String description = c.getString(c.getColumnIndex("description"));
        String nutritionalNotes = c.getString(c.getColumnIndex("nutritionalNotes"));
        String ingredientsJson = c.getString(c.getColumnIndex("ingredientsJson"));
        String recipeStepsJson = c.getString(c.getColumnIndex("recipeStepsJson"));
        String recipeCompositionJson = c.getString(c.getColumnIndex("recipeCompositionJson"));
        String tagCloudJson = c.getString(c.getColumnIndex("tagCloudJson"));
        String preparationTime = c.getString(c.getColumnIndex("preparationTime"));
        int numberOfServings = c.getInt(c.getColumnIndex("numberOfServings"));
        double caloriesPerServing = c.getDouble(c.getColumnIndex("caloriesPerServing"));
        Calendar publishDate = SqliteAbstractionUtils.safeGetDate(c, "publishDate");
        Calendar featureDate = SqliteAbstractionUtils.safeGetDate(c, "featureDate");
        String sourceBy = c.getString(c.getColumnIndex("sourceBy"));

        return new RecipeItem(searchDocumentId, uuid, name, imageUrl, description, nutritionalNotes,
                ingredientsJson, recipeStepsJson, recipeCompositionJson, tagCloudJson, preparationTime, numberOfServings,
                caloriesPerServing, publishDate, featureDate, sourceBy);
    }
}
