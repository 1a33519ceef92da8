/*
 * Stores dated snapshots of a user's calorie profile in one SQLite table and reads them back as
 * UserProfile objects. Local saves and rows arriving from replication both pass through
 * insertUserProfile, which differs only in the flag handed to the database's replication column
 * filler. Reads share one SELECT column list, so every query's cursor is decoded by the same
 * index-based builder. Each write bumps a static counter shared by all instances, which other code
 * can poll to notice changes. For replication, profiles are turned into JSON keyed by uuid and
 * rebuilt from JSON back into rows.
 */
package com.solveren.android.foodlogging.userprofiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.replication.IReplicatedTable;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.calorific.replication.ReplicationUtils;
import com.lorbebex.common.upload.JsonUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileTable implements IReplicatedTable<JSONObject> {

    public static final String TABLE_NAME = "UserProfile";

    /**
     * Shared across all instances and only touched through the synchronized accessors; it counts
     * writes and deletes, never resets, and its value only signals that something changed.
     */
    private static int changeCounter = 0;

    private CalorificDatabase database;

    /**
     * Column order here fixes the cursor indices read in createUserProfileFromDatabaseCursor (0
     * gender through 11 changeReason), so adding or reordering a column means updating both
     * places.
     */
    private static final String SELECT_USER_INFO_TEMPLATE = "SELECT gender, activityLevel, activityLevelMultiplierOverride, weightInKg, heightInCm, ageInYears, weightLossGoal, calorieBudget, waterGoal, time, uuid, changeReason FROM " + TABLE_NAME;
    private static final String DELETE_PROFILE_ROW = "DELETE FROM " + TABLE_NAME + " WHERE uuid = %s";

    /**
     * IF NOT EXISTS lets this run on every database open without failing; time defaults to the
     * insert moment and waterGoal to 0 when omitted.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(id INTEGER PRIMARY KEY ASC AUTOINCREMENT,  uuid BLOB,  time DATETIME DEFAULT CURRENT_TIMESTAMP,  gender STRING,  activityLevel STRING,  activityLevelMultiplierOverride REAL,  weightInKg REAL,  heightInCm REAL,  ageInYears INTEGER,  weightLossGoal REAL,  calorieBudget INTEGER,  waterGoal INTEGER DEFAULT 0,  generationUpdated INTEGER, changeReason INTEGER) ";

    public static void createDatabaseTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    public UserProfileTable(Context appContext) {
        database = CalorificDatabase.getInstance(appContext);
    }

    public void saveProfileToDatabase(UserProfile profile) {
        insertUserProfile(profile, false);
    }

    public void insertUserProfileFromReplication(UserProfile profile) {
        insertUserProfile(profile, true);
    }

    /**
     * Both public save paths end here; isDownloadedFromServer only changes what
     * fillReplicationColumnValues writes alongside the uuid.
     */
    private void insertUserProfile(UserProfile profile, boolean isDownloadedFromServer) {
        SQLiteDatabase db = database.getWritableDatabase();

        ContentValues values = new ContentValues(7);
        values.put("time", SqlDateUtils.getSQLDateTimeString(profile.getTimestamp()));
        values.put("gender", profile.getGender().toString());
        values.put("activityLevel", profile.getActivityLevel().toString());
        values.put("activityLevelMultiplierOverride", Float.valueOf(profile.getActivityLevelMultiplierOverride()));
        values.put("weightInKg", 0);
        values.put("heightInCm", profile.getHeightInCm());
        values.put("ageInYears", profile.getAgeInYears());

        values.put("weightLossGoal", profile.getWeightLossGoal());
        values.put("calorieBudget", profile.getCalorieBudget());
        values.put("waterGoal", profile.getWaterGoal());
        // Stored as the enum ordinal, so ChangeReason's declaration order must stay fixed or
        // existing rows decode to a different reason in getChangeReason.
        values.put("changeReason", Integer.valueOf(profile.getChangeReason().ordinal()));

        database.fillReplicationColumnValues(values, profile.getUuid(), TABLE_NAME, isDownloadedFromServer);

        // replace inserts the row and, if it collides with an existing row on a uniqueness
        // constraint, that row is replaced instead of the call failing.
        db.replace(TABLE_NAME, "", values);
        incrementChangeCounter();
    }

    public UserProfile getLatestProfile() {
        Calendar now = Calendar.getInstance();
        return getProfileForDayOrFirstPrior(now);
    }

    public UserProfile getLatestProfileOrDefault() {
        Calendar now = Calendar.getInstance();
        UserProfile latestForDayOrFirstPrior = getProfileForDayOrFirstPrior(now);
        // With no stored profile on or before today, a new UserProfile built from DEFAULT_PROFILE
        // is returned, so callers never receive null or the shared constant itself.
        return latestForDayOrFirstPrior == null ? new UserProfile(UserProfile.DEFAULT_PROFILE) : latestForDayOrFirstPrior;
    }

    public UserProfile getFirstProfile() {
        // Earliest time wins; rows with equal time fall back to the lowest id, the one inserted
        // first.
        String sql = SELECT_USER_INFO_TEMPLATE + " ORDER BY time ASC, id ASC LIMIT 1";

        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);

        UserProfile firstProfile = null;
        if (cursor.moveToNext()) {
            firstProfile = createUserProfileFromDatabaseCursor(cursor);
        }
        cursor.close();
        return firstProfile;
    }

    /**
     * Returns null when no row is stamped before the end of the given day.
     */
    public UserProfile getProfileForDayOrFirstPrior(Calendar date) {
        Calendar endOfDay = DateUtils.getEndOfDay(date);
        String endOfDayString = SqlDateUtils.getSQLDateTimeString(endOfDay);
        // Any profile stamped before the end of the given day qualifies, and the latest one wins;
        // ties on time go to the higher id. For example, asking about a day that has one morning
        // and one evening snapshot yields the evening one, and a day with none yields the last
        // snapshot from an earlier day.
        String sql = SELECT_USER_INFO_TEMPLATE + " WHERE time < '" + endOfDayString + "' ORDER BY time DESC, id DESC LIMIT 1";
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        UserProfile latestProfile = null;
        if (cursor.moveToNext()) {
            latestProfile = createUserProfileFromDatabaseCursor(cursor);
        }

        cursor.close();
        return latestProfile;
    }

    public boolean hasUserProfile() {
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
        // Counts rows rather than loading one, so it answers without decoding a profile.
        long count = DatabaseUtils.longForQuery(database.getReadableDatabase(), sql, null);
        return count > 0;
    }

    private UserProfile createUserProfileFromDatabaseCursor(Cursor cursor) {

        UserProfile.Gender gender = UserProfile.Gender.parseString(cursor.getString(0));
        UserProfile.ActivityLevel activityLevel = UserProfile.ActivityLevel.parseString(cursor.getString(1));
        float activityLevelMultiplierOverride = cursor.getFloat(2);
        float weightInKg = cursor.getFloat(3);
        float heightInCm = cursor.getFloat(4);
        int ageInYears = cursor.getInt(5);
        float weightLossGoal = cursor.getFloat(6);
        int calorieBudget = cursor.getInt(7);
        int waterGoal = cursor.getInt(8);
        // Index 9 is time, and it is parsed as a local date-time string, matching how
        // insertUserProfile formats the timestamp.
        Calendar timestamp = SqlDateUtils.getCalendarFromLocalDateTimeString(cursor.getString(9));

        UserProfile.ChangeReason changeReason = getChangeReason(cursor, 11);

        UserProfile userProfile = new UserProfile(timestamp, gender, heightInCm, weightInKg, ageInYears, activityLevel, weightLossGoal, calorieBudget, waterGoal, changeReason);
        // uuid is read from the blob at index 10 and applied after construction because the
        // constructor takes no uuid or multiplier override.
        userProfile.setUuid(UuidUtils.uuidFromBytes(cursor.getBlob(10)));
        userProfile.setActivityLevelMultiplierOverride(activityLevelMultiplierOverride);
        return userProfile;
    }

    private UserProfile.ChangeReason getChangeReason(Cursor cursor, int changeReasonIndex) {
        // Rows without a stored reason decode as PROFILE_CHANGE, the same default used for
        // replicated objects lacking one.
        if (cursor.isNull(changeReasonIndex)) {
            return UserProfile.ChangeReason.PROFILE_CHANGE;
        } else {
            int reasonInt = cursor.getInt(changeReasonIndex);
            // The stored integer is used directly as an index into values(), so it must be an
            // ordinal written by insertUserProfile.
            return UserProfile.ChangeReason.values()[reasonInt];
        }
    }

    public ArrayList<UserProfile> getAllUserProfiles() {
        ArrayList<UserProfile> profiles = new ArrayList<UserProfile>();

        // Sorted by time ascending, with rows of equal time ordered by descending id.
        String sql = SELECT_USER_INFO_TEMPLATE + " ORDER BY time, id DESC";
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            UserProfile userProfile = createUserProfileFromDatabaseCursor(cursor);
            profiles.add(userProfile);
        }

        cursor.close();
        // DEFAULT_PROFILE is always appended after the stored rows, so the list is never empty and
        // has one more entry than the table.
        profiles.add(UserProfile.DEFAULT_PROFILE);
        return profiles;
    }

    public UserProfile getUserProfile(UUID uuid) {

        UserProfile userProfile = null;
        // The uuid is encoded into a SQLite literal and matched against the uuid blob column; an
        // unknown uuid yields null.
        String sql = SELECT_USER_INFO_TEMPLATE + " WHERE uuid = " + UuidUtils.encodeToSqliteString(uuid);
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        if (cursor.moveToNext()) {
            userProfile = createUserProfileFromDatabaseCursor(cursor);
        }

        cursor.close();
        return userProfile;
    }

    public int getWaterGoalForDate(Calendar date) {
        UserProfile userProfile = getProfileForDayOrFirstPrior(date);
        // Falls back to the default profile's water goal when no profile exists on or before the
        // date.
        return userProfile == null ? UserProfile.DEFAULT_PROFILE.getWaterGoal() : userProfile.getWaterGoal();
    }

    public void deleteEntry(UUID uuid) {
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = String.format(DELETE_PROFILE_ROW, UuidUtils.encodeToSqliteString(uuid));
        // The uuid literal is substituted into DELETE_PROFILE_ROW; a uuid matching no row deletes
        // nothing but still bumps the counter.
        db.execSQL(sql);

        incrementChangeCounter();
    }

    public void clearTable() {
        SQLiteDatabase db = database.getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_NAME;
        db.execSQL(sql);
        // Removes every row at once; later reads then return null or the default profile.
        incrementChangeCounter();
    }

    public static synchronized int getChangeCounter() {
        return changeCounter;
    }

    private static synchronized void incrementChangeCounter() {
        changeCounter++;
    }

    @Override
    public JSONObject uuidToReplicationObject(UUID uuid) throws JSONException {

        // Returns null when the uuid has no row, so the caller gets nothing to send for it.
        UserProfile userProfile = getUserProfile(uuid);
        if (userProfile == null) {
            return null;
        }

        JSONObject object = new JSONObject();
        // The timestamp uses the replication time format, the same one
        // executeInsertUpdateFromReplicatedObject parses back.
        object.put("timestamp", ReplicationUtils.getTimeFormat().format(userProfile.getTimestamp().getTime()));
        object.put("gender", userProfile.getGender().toString());
        object.put("activityLevel", userProfile.getActivityLevel().toString());
        object.put("activityLevelMultiplierOverride", userProfile.getActivityLevelMultiplierOverride());
        JsonUtils.addFloat(object, "weightInKg", 0f);
        JsonUtils.addFloat(object, "heightInCm", userProfile.getHeightInCm());
        JsonUtils.addFloat(object, "weightLossGoal", userProfile.getWeightLossGoal());
        object.put("ageInYears", userProfile.getAgeInYears());
        object.put("calorieBudget", userProfile.getCalorieBudget());
        object.put("waterGoal", userProfile.getWaterGoal());
        object.put("uuid", userProfile.getUuid().toString());
        if (userProfile.getChangeReason() != null) {
            // The reason travels by enum name, unlike the ordinal kept in the table.
            object.put("changeReason", userProfile.getChangeReason().toString());
        }

        return object;
    }

    @Override
    public void executeInsertUpdateFromReplicatedObject(JSONObject model, UUID uuid) {
        try {
            UserProfile userProfile = new UserProfile();
            userProfile.setUuid(uuid);
            // Fields are set one by one on an empty profile; the uuid comes from the caller rather
            // than from the JSON body.
            userProfile.setTimestamp(ReplicationUtils.getTimeFormat().parse(model.getString("timestamp")));
            userProfile.setGender(UserProfile.Gender.valueOf(model.getString("gender")));
            userProfile.setActivityLevel(UserProfile.ActivityLevel.valueOf(model.getString("activityLevel")));
            // When the key is absent the override keeps whatever value a new UserProfile starts
            // with.
            if (model.has("activityLevelMultiplierOverride")) {
                userProfile.setActivityLevelMultiplierOverride((float) model.getDouble("activityLevelMultiplierOverride"));
            }
            userProfile.setHeightInCm((float) model.getDouble("heightInCm"));
            userProfile.setWeightLossGoal((float) model.getDouble("weightLossGoal"));
            userProfile.setAgeInYears(model.getInt("ageInYears"));
            userProfile.setCalorieBudget(model.getInt("calorieBudget"));
            userProfile.setWaterGoal(model.getInt("waterGoal"));

            // Objects without a changeReason key are treated as plain profile changes.
            UserProfile.ChangeReason changeReason = UserProfile.ChangeReason.PROFILE_CHANGE;
            if (model.has("changeReason")) {
                changeReason = UserProfile.ChangeReason.valueOf(model.getString("changeReason"));
            }
            userProfile.setChangeReason(changeReason);

            // Goes through the replication path so the row is marked as downloaded rather than as
            // a local change.
            insertUserProfileFromReplication(userProfile);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getReplicationRequestObjectName() {
        // Key under which profiles are named in replication requests, distinct from the SQL table
        // name.
        return "userProfile";
    }
}
