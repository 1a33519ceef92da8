/*
 * Finds recipe search document ids in the RecipeSearch full-text table. Results can be narrowed by
 * a tokenized MATCH query, by a meal-type bit packed into the docid, and by the user's favorite
 * recipes. The three public finders all delegate to ftsSearch with different filters. Favorites
 * are resolved to search document ids in a separate query against the Recipe table, then applied
 * in memory while the cursor is read.
 */
package com.solveren.android.foodlogging.fooddatabase;

import android.content.Context;

import com.solveren.android.common.sqlite.SQLiteUtils;
import com.solveren.android.foodlogging.recipes.favorites.RecipeFavoritesTable;
import com.solveren.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class RecipeSearch {
    /**
     * The first slot takes join text and the second the WHERE clause; either may be empty.
     */
    private static String QUERY_SEARCH_FORMAT_STRING = "SELECT docid FROM RecipeSearch RS %s %s";

    private SqliteAbstraction.SearchDatabase searchDatabase;
    private RecipeFavoritesTable favoritesTable;


    public RecipeSearch(SqliteAbstraction.SearchDatabase searchDatabase, Context appContext) {
        this.searchDatabase = searchDatabase;
        this.favoritesTable = RecipeFavoritesTable.getInstance(appContext);
    }

    public List<Long> findDocIds(String searchString) {
        return ftsSearch(searchString, null, false);
    }

    public List<Long> findFavoriteDocIds(String searchString) {
        return ftsSearch(searchString, null, true);
    }

    public List<Long> findMealTypeDocIds(String searchString, RecipeMealTypeName recipeMealTypeName) {
        return ftsSearch(searchString, recipeMealTypeName, false);
    }

    /**
     * Raw user input is sanitized and then tokenized into the string bound to the MATCH parameter,
     * so it never enters the SQL text directly.
     */
    private String sanitizeAndTokenizeSearchString(String rawSearchString) {
        String sanitizedSearchString = FoodSearchUtils.sanitizeSearchContent(rawSearchString, false);
        StringBuilder ftsQuery = FoodSearchUtils.convertSearchToTokenizedFtsQuery(sanitizedSearchString);
        return ftsQuery.toString();
    }

    /**
     * Favorite UUIDs are inlined into the SQL as literal strings from SQLiteUtils rather than
     * bound as parameters. The result is a set, so the per-row membership check in ftsSearch is a
     * hash lookup.
     */
    private Set<Long> getFavoriteSearchIds() {
        List<UUID> uuids = favoritesTable.getFavoriteUuids();
        List<String> uuidStrings = SQLiteUtils.getUuidLiteralStrings(uuids);
        String sqlQuery = String.format("select searchDocumentId from Recipe where uuid in (%s)",
                StringUtils.join(",", uuidStrings));
        SqliteAbstraction.SearchCursor c = searchDatabase.query(sqlQuery, null);
        Set<Long> results = new HashSet<Long>(c.getCount());
        int docIdColumnIndex = c.getColumnIndex("searchDocumentId");
        while (c.moveToNext()) {
            results.add(c.getLong(docIdColumnIndex));
        }
        c.close();
        return results;

    }

    /**
     * With an empty search string, no meal type and no favorites filter, the query has no WHERE
     * clause and returns every docid in the table.
     */
    private List<Long> ftsSearch(String searchString, RecipeMealTypeName recipeMealTypeName, boolean onlyFavourites) {
        List<String> where = new ArrayList<String>();
        String[] params = null;
        if (!StringUtils.isEmpty(searchString)) {
            where.add("searchableContent MATCH ?");
            params = new String[]{sanitizeAndTokenizeSearchString(searchString)};
        }

        // The meal-type bitmap sits just above the low 23 bits of the docid, the layout
        // RecipeSearchDocumentIdentifier decodes. For DINNER (bit 4) the clause is (docid >> 23 &
        // 4) = 4.
        if (recipeMealTypeName != null) {
            where.add(String.format("(docid >> 23 & %d) = %d", recipeMealTypeName.getBit(), recipeMealTypeName.getBit()));
        }
        final String whereString;
        if (where.isEmpty()) {
            whereString = "";
        } else {
            whereString = "WHERE " + StringUtils.join(" and ", where);
        }
        final String joinString = "";
        final String sqlQuery = String.format(QUERY_SEARCH_FORMAT_STRING, joinString, whereString);

        // Loaded only when the favorites filter is on. Otherwise it stays null and is never read,
        // because the loop checks onlyFavourites first.
        final Set<Long> favoriteIds;
        if (onlyFavourites) {
            favoriteIds = getFavoriteSearchIds();
        } else {
            favoriteIds = null;
        }

        SqliteAbstraction.SearchCursor c = searchDatabase.query(sqlQuery, params);
        List<Long> results = new ArrayList<Long>(c.getCount());
        int docIdColumnIndex = c.getColumnIndex("docid");
        while (c.moveToNext()) {
            Long searchId = c.getLong(docIdColumnIndex);
            if (onlyFavourites && !favoriteIds.contains(searchId)) {
                continue;
            }
            results.add(searchId);
        }
        c.close();
        return results;
    }
}
