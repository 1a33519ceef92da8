/*
 * Exercises the action store behind DataStore: storing weigh-ins, reading them by UUID and by type
 * and date, replacing a same-day weigh-in, and removing them. It also covers migrating legacy
 * UserProfile rows into weigh-in actions. Legacy rows are written straight into the
 * CalorificDatabase table with the columns insertLegacyProfile sets, and WeighInMigrator then
 * reads them into the store.
 */
package com.solveren.android.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.lorbebex.calorific.CalorificDatabase;
import com.solveren.android.datastore.migration.WeighInMigrator;
import com.solveren.common.utils.UuidUtils;
import com.solveren.shared.Platform;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Source;
import com.solveren.shared.datastore.actions.WeighInAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void actionsAreStoredQueriedAndKeptOnePerDay() {
        ActionStore actions = DataStore.getInstance(app).actions();
        WeighInAction monday = new WeighInAction(LocalDate.of(2016, 3, 7), 80f);
        WeighInAction tuesday = new WeighInAction(LocalDate.of(2016, 3, 8), 79.5f);
        actions.store(monday);
        actions.store(tuesday);

        Action read = actions.findByUuid(monday.getUuid());
        assertEquals(80f, ((WeighInAction) read).getWeightInKg(), 0f);
        // The source was never set by the test, yet the stored action reads back with the Android
        // platform.
        assertEquals(Platform.ANDROID, read.getSource().platform);
        // The latest of the type is the newest date, Tuesday; limiting to on or before 7 March
        // leaves out Tuesday and picks Monday.
        assertEquals(tuesday.getUuid(), actions.queries().getLatestOfType(WeighInAction.class).getUuid());
        assertEquals(monday.getUuid(), actions.queries().getLatestOfTypeForOrPriorToDate(WeighInAction.class, LocalDate.of(2016, 3, 7)).getUuid());

        // A second weigh-in the same day replaces the first.
        WeighInAction mondayAgain = new WeighInAction(LocalDate.of(2016, 3, 7), 79.8f);
        // Storing this third weigh-in leaves only it on 7 March, so the same-day earlier one is
        // not kept alongside it.
        actions.store(mondayAgain);
        List<WeighInAction> onMonday = actions.queries().getAllActionsOfTypeForDate(WeighInAction.class, LocalDate.of(2016, 3, 7));
        assertEquals(1, onMonday.size());
        assertEquals(mondayAgain.getUuid(), onMonday.get(0).getUuid());

        actions.removeByUuid(tuesday.getUuid());
        assertNull(actions.findByUuid(tuesday.getUuid()));
        // An empty UUID list gives an empty result rather than an error.
        assertTrue(actions.findByUuids(java.util.Collections.<UUID>emptyList()).isEmpty());
    }

    @Test
    public void legacyWeighInsMigrateIntoTheActionStore() {
        // Profiles from before change reasons were kept count when their weight changed; profile
        // changes with a reason never do, explicit weight changes always do.
        insertLegacyProfile(80f, "2015-06-01 08:00:00", null);
        insertLegacyProfile(80f, "2015-06-02 08:00:00", null);
        insertLegacyProfile(70f, "2015-06-03 08:00:00", 0);
        insertLegacyProfile(78f, "2015-06-04 08:00:00", 1);

        // With these four rows the migration yields two weigh-ins, the latest being 78 kg on 4
        // June, so the 70 kg row with reason 0 is not among them.
        new WeighInMigrator(app).migrate();

        List<WeighInAction> weighIns = DataStore.getInstance(app).actions().queries()
                .getAllOfTypeForDateRange(WeighInAction.class, LocalDate.of(2015, 1, 1), LocalDate.of(2015, 12, 31));
        assertEquals(2, weighIns.size());
        WeighInAction latest = DataStore.getInstance(app).actions().queries().getLatestOfTypeForOrPriorToDate(WeighInAction.class, LocalDate.of(2015, 12, 31));
        assertEquals(LocalDate.of(2015, 6, 4), latest.getDate());
        assertEquals(78f, latest.getWeightInKg(), 0f);
        assertEquals(Source.MigrationSource.ANDROID, latest.getSource().migrationSource);
    }

    /**
     * Writes a row straight into the legacy UserProfile table with a random UUID encoded as bytes;
     * a null changeReason is stored as SQL NULL.
     */
    private void insertLegacyProfile(float weightInKg, String time, Integer changeReason) {
        ContentValues values = new ContentValues();
        values.put("uuid", UuidUtils.encodeToByteArray(UUID.randomUUID()));
        values.put("time", time);
        values.put("weightInKg", weightInKg);
        values.put("changeReason", changeReason);
        values.put("gender", "FEMALE");
        values.put("activityLevel", "SEDENTARY");
        CalorificDatabase.getInstance(app).getWritableDatabase().insert("UserProfile", null, values);
    }
}
