/*
 * SQL for the two search tables. Search is an FTS3 virtual table filled from Food rows with
 * searchable = 1. SearchCache stores precomputed document ids for each query.
 */
package com.solveren.android.foodlogging.fooddatabase;

public class FoodSearchTables
{
    public static final String SEARCH_TABLE_NAME = "Search";
    public static final String CREATE_TABLE_SEARCH = "" +
            "CREATE VIRTUAL TABLE Search USING fts3 (" +
            "searchableContent TEXT NOT NULL" +
            ");";

    /**
     * docId is set explicitly from searchDocumentId, so docids returned by MATCH can be mapped
     * back to Food rows.
     */
    public static final String POPULATE_SEARCH_TABLE_QUERY = "" +
            "   INSERT INTO Search(docId, searchableContent)" +
            "    SELECT searchDocumentId, searchableContent" +
            "      FROM Food" +
            "    WHERE searchable = 1" +
            "  ORDER BY searchDocumentId";

    public static final String SEARCH_CACHE_TABLE_NAME = "SearchCache";
    /**
     * addedId sets the order of the rows; FoodSearch reads them ordered by addedId, and earlier
     * rows get the higher rank.
     */
    public static final String CREATE_TABLE_SEARCH_CACHE = "" +
            "CREATE TABLE SearchCache ( \n" +
            "    addedId INTEGER PRIMARY KEY, \n" +
            "    query VARCHAR(50) NOT NULL, \n" +
            "    docId BIGINT NOT NULL \n" +
            ");";
}
