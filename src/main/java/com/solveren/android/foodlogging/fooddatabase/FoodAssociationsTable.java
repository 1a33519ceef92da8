/*
 * Looks up foods often logged together with the given foods in a given meal time slot, reading the
 * FoodAssociations table of the search database. getAssociatedFoodItems returns the associated
 * UUIDs ordered by descending score. maybeApplyMissingIndexPatchFix creates the two indexes that
 * lookup uses when they are absent.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.android.common.sqlite.SQLiteUtils;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction.SearchCursor;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction.SearchDatabase;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.calorific.TimeSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FoodAssociationsTable {

    public static final String TABLE_NAME = "FoodAssociations";
    private static final String SELECT_TEMPLATE =
            "SELECT loggedFoodUuid, associatedFoodUuid, timeslot, score FROM " + TABLE_NAME;

    /**
     * At most 50 rows come back across all logged foods together, not 50 per food. With no
     * DISTINCT, a food associated with several logged foods can appear more than once.
     */
    private static final String QUERY_SELECT_BY_LOGGED_UUIDS = SELECT_TEMPLATE
            + " WHERE timeslot = ? AND loggedFoodUuid IN (%s) ORDER BY score DESC LIMIT 50";

    private SearchDatabase searchDatabase;

    public FoodAssociationsTable(SearchDatabase searchDatabase) {
        this.searchDatabase = searchDatabase;
    }

    /**
     * @return Guaranteed to return a list, will be empty if no references are found
     */
    public List<UUID> getAssociatedFoodItems(Set<UUID> loggedFoodUuidsSet, TimeSlot timeslot) {
        List<UUID> result;
        if (CollectionUtils.isEmpty(loggedFoodUuidsSet)) {
            result = Collections.emptyList();
        }
        else {
            // UUIDs are spliced into the IN clause as literal text produced by SQLiteUtils, while
            // the time slot is bound as a parameter.
            List<String> uuidLiteralStrings = SQLiteUtils.getUuidLiteralStrings(loggedFoodUuidsSet);
            String inClauseValues = StringUtils.join(",", uuidLiteralStrings);
            String query = String.format(QUERY_SELECT_BY_LOGGED_UUIDS, inClauseValues);
            // The time slot is stored as its enum ordinal, so reordering the TimeSlot constants
            // would change which rows match.
            SearchCursor c = searchDatabase.query(query, new String[]{Integer.toString(timeslot.ordinal())});
            result = new ArrayList<UUID>(c.getCount());
            int columnIndex = c.getColumnIndex("associatedFoodUuid");
            while (c.moveToNext()) {
                byte[] uuidBlob = c.getBlob(columnIndex);
                UUID uuid = UuidUtils.uuidFromBytes(uuidBlob);
                result.add(uuid);
            }
            c.close();
        }
        return result;
    }
    
    public void maybeApplyMissingIndexPatchFix() {
        // create the indexes if they are missing
        String sql = "CREATE UNIQUE INDEX IF NOT EXISTS FoodAssociations_main ON "+ 
                     FoodAssociationsTable.TABLE_NAME + " (loggedFoodUuid, associatedFoodUuid, timeslot);";
        // IF NOT EXISTS makes both statements harmless to repeat. In SQLite the unique index
        // cannot be created if existing rows already repeat a combination of logged UUID,
        // associated UUID and time slot.
        searchDatabase.execSQL(sql);
        
        // This index matches the WHERE clause of the lookup query, which filters on loggedFoodUuid
        // and timeslot.
        sql = "CREATE INDEX IF NOT EXISTS FoodAssociations_lookup ON "+
              FoodAssociationsTable.TABLE_NAME + " (loggedFoodUuid, timeslot);" ;
        searchDatabase.execSQL(sql);
    }

}
