/*
 * Reads legacy weigh-ins from the UserProfile table of the calorie database and turns them into
 * UserWeighIn objects for migration. getAllWeighIns runs one raw query ordered by the time column
 * ascending. createWeighInsFromRows then walks the cursor, dropping rows whose weight repeats the
 * last kept one unless their change reason is an explicit weight change. getAllUserWeighIns maps
 * each kept row to a UserWeighIn, so its list keeps the query's time order.
 */
package com.solveren.android.datastore.migration;

import android.content.Context;
import android.database.Cursor;

import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.Platform;
import com.solveren.shared.profiles.model.UserWeighIn;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.noom.trainer.goals.deprecated.WeighIn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * A data store specific to the data migrated. In this case, it reads the weigh ins from the old data store.
 */
public class WeighInLegacyDataStore {

    //Query that reads only those profiles whose change reason is 1 or not set.
    private final static String SELECT_ALL_WEIGH_INS = "  SELECT uuid, weightInKg, time, changeReason \n"  +
                                                        "    FROM UserProfile\n" +
                                                        "   WHERE (changeReason = 1 OR changeReason IS NULL) \n" +
                                                        "ORDER BY time ASC";
    private CalorificDatabase database;

    public WeighInLegacyDataStore(Context appContext) {
        this.database = CalorificDatabase.getInstance(appContext);
    }

    /**
     * @return A list of weigh in objects (old).
     */
    @Nonnull
    public List<WeighIn> getAllWeighIns() {
        String query = SELECT_ALL_WEIGH_INS;
        // The returned cursor is consumed and closed by createWeighInsFromRows.
        Cursor userProfiles = database.getReadableDatabase().rawQuery(query, null);
        return createWeighInsFromRows(userProfiles);
    }

    @Nonnull
    public List<UserWeighIn> getAllUserWeighIns() {
        List<WeighIn> weighIns = getAllWeighIns();

        List<UserWeighIn> result = new ArrayList<UserWeighIn>(weighIns.size());

        for (WeighIn weighIn : weighIns) {
            Calendar weighInTime = DateUtils.getCalendarFromTimeInMillis(weighIn.time);
            // The date field is the start of the weigh-in's day and the time field is the full
            // instant; the platform is always ANDROID and the other two arguments are null.
            UserWeighIn userWeighIn = new UserWeighIn(weighIn.getUUid(),
                                                      Platform.ANDROID,
                                                      null,
                                                      weighIn.weightInKg,
                                                      DateUtils.getBeginningOfDay(weighInTime),
                                                      weighInTime,
                                                      null);

            result.add(userWeighIn);
        }

        return result;
    }

    /**
     * Column indexes 0 to 3 follow the SELECT list order (uuid, weightInKg, time, changeReason),
     * so reordering the query's columns breaks these reads.
     */
    @Nonnull private List<WeighIn> createWeighInsFromRows(@Nonnull Cursor rows) {
        List<WeighIn> weightInProfiles = new ArrayList<WeighIn>();
        while (rows.moveToNext()) {
            UUID uuid = UuidUtils.uuidFromBytes(rows.getBlob(0));
            float weightInKg = rows.getFloat(1);
            String date = rows.getString(2);
            UserProfile.ChangeReason changeReason = getChangeReason(rows, 3);
            Calendar calendar = SqlDateUtils.getCalendarFromLocalDateTimeString(date);

            //Keep explicit weight changes, and other profiles only when the weight differs from the previous one.
            if ((changeReason == UserProfile.ChangeReason.WEIGHT_CHANGE) || didWeightChange(weightInProfiles, weightInKg)) {
                weightInProfiles.add(new WeighIn(uuid, weightInKg, calendar.getTimeInMillis()));
                DebugUtils.debugVLog(3, "getWeightDiary", date + ": " + String.valueOf(weightInKg));
            }
        }
        // The cursor is closed only after every row has been read.
        rows.close();
        return weightInProfiles;
    }

    /**
     * Compares against the last kept weigh-in, not the previous row, and an empty list counts as
     * changed. For example, rows of 80.0, 80.0 and 79.5 kg without a weight-change reason keep the
     * first (empty list), skip the second (difference 0) and keep the third (0.5 > 0.0001).
     */
    private boolean didWeightChange(@Nonnull List<WeighIn> profiles, float weight) {
        boolean changed = true;
        if (!profiles.isEmpty()) {
            WeighIn previousProfile = profiles.get(profiles.size() - 1);
            changed = Math.abs(weight - previousProfile.weightInKg) > 0.0001f;
        }
        return changed;
    }

    private UserProfile.ChangeReason getChangeReason(Cursor dbCursor, int columnIndex) {
        // A null column maps to PROFILE_CHANGE; otherwise the stored integer is used as an index
        // into the enum's values.
        return dbCursor.isNull(columnIndex) ? UserProfile.ChangeReason.PROFILE_CHANGE : UserProfile.ChangeReason.values()[dbCursor.getInt(columnIndex)];
    }

}
