/*
 * Holds one recipe favorite (its own UUID, the recipe's UUID and when it was added) and converts
 * it to and from the JSON used for replication. Reading overwrites only the fields whose keys are
 * present, and writing leaves out null fields. Times use the replication time format in both
 * directions.
 */
package com.solveren.android.foodlogging.recipes.favorites;

import com.solveren.common.utils.DateUtils;
import com.lorbebex.calorific.replication.ReplicationUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeFavoritesEntry {
    private static String JSON_KEY_UUID = "uuid";
    private static String JSON_KEY_RECIPE_UUID = "recipeUuid";
    private static String JSON_KEY_TIME_INSERTED = "timeInserted";

    private UUID uuid;
    private UUID recipeUuid;
    private Calendar timeInserted;

    public RecipeFavoritesEntry(UUID uuid, UUID recipeUuid, Calendar timeInserted) {
        this.uuid = uuid;
        this.recipeUuid = recipeUuid;
        this.timeInserted = timeInserted;
    }

    /**
     * Used before fromJsonObject; every field stays null until it is set.
     */
    public RecipeFavoritesEntry() { }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getRecipeUuid() {
        return recipeUuid;
    }

    public void setRecipeUuid(UUID recipeUuid) {
        this.recipeUuid = recipeUuid;
    }

    public Calendar getTimeInserted() {
        return timeInserted;
    }

    public void setTimeInserted(Calendar timeInserted) {
        this.timeInserted = timeInserted;
    }

    public void fromJsonObject(JSONObject object) throws JSONException, ParseException {
        if (object.has(JSON_KEY_UUID)) {
            this.uuid = UUID.fromString(object.getString(JSON_KEY_UUID));
        }
        if (object.has(JSON_KEY_RECIPE_UUID)) {
            this.recipeUuid = UUID.fromString(object.getString(JSON_KEY_RECIPE_UUID));
        }
        if (object.has(JSON_KEY_TIME_INSERTED)) {
            // The string is parsed with the same format toJsonObject writes, and a string that
            // format cannot parse throws ParseException.
            this.timeInserted = DateUtils.getCalendarFromDate(
                    ReplicationUtils.getTimeFormat().parse(object.getString(JSON_KEY_TIME_INSERTED)));
        }
    }

    public void toJsonObject(JSONObject object) throws JSONException {
        // putOpt skips a null value, so a new local entry with no uuid produces no uuid key.
        object.putOpt(JSON_KEY_UUID, uuid);
        object.putOpt(JSON_KEY_RECIPE_UUID, recipeUuid);
        if (timeInserted != null) {
            object.put(JSON_KEY_TIME_INSERTED, ReplicationUtils.getTimeFormat().format(timeInserted.getTime()));
        }
    }

}
