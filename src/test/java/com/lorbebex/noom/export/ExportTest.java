/*
 * Checks the export preference screen end to end. It seeds one weigh-in, opens the screen under
 * Robolectric, clicks rows to untick meal data and weight graph, then clicks export and inspects
 * the share chooser the screen starts. The chooser's inner intent must carry exactly two CSV
 * files, exercises and then weigh-ins. The weigh-in file must lie under external storage and hold
 * a header and one data row. Async tasks run inline, so the files are written by the time the
 * chooser is read.
 */
package com.lorbebex.noom.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.lorbebex.host.AppStart;
import com.lorbebex.noom.measurements.WeightMeasurementDataStore;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;
import com.lorbebex.noom.preferences.ExportPreferenceActivity;
import com.lorbebex.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Test
    public void exportScreenWritesTheTickedDataSetsToTheSdCard() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AppStart.giveTheDeviceAPhoneId();
        WeightMeasurementDataStore weighIns = new WeightMeasurementDataStore(context);
        // The data store outlives each test's application.
        for (MeasurementPoint point : weighIns.getAllMeasurementPoints()) {
            weighIns.remove(point.getUuid());
        }
        Calendar day = Calendar.getInstance();
        // Seconds and milliseconds keep the current time's values; only the date matters for the
        // row that is checked.
        day.set(2024, Calendar.MARCH, 5, 9, 30);
        // 72.456 kg shows as 72.46 with two decimals and converts to about 159.74 lbs, which gives
        // the "159.7" prefix checked at the end.
        weighIns.update(day.getTimeInMillis(), 72.456f);
        // Running async tasks on the calling thread lets the export finish inside the click,
        // before the started chooser is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        ExportPreferenceActivity activity = Robolectric.buildActivity(ExportPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The user unticks Meal data and Weight graph on the screen's rows, then taps Export.
        ListView rows = (ListView) activity.findViewById(android.R.id.list);
        clickRow(rows, context.getString(R.string.key_export_meal_data_enabled));
        clickRow(rows, context.getString(R.string.key_export_weight_graph_enabled));
        clickRow(rows, context.getString(R.string.key_export_perform));
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(context).getNextStartedActivity();
        List<Uri> shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        for (Uri uri : shared) {
            names.add(uri.getLastPathSegment());
        }
        assertEquals(Arrays.asList("exercises.csv", "weigh_ins.csv"), names);
        // Index 1 is the weigh-in file, because the names assertion above fixed the order as
        // exercises, then weigh-ins.
        File weighInsFile = new File(shared.get(1).getPath());
        assertTrue(weighInsFile.getPath().startsWith(android.os.Environment.getExternalStorageDirectory().getPath()));
        List<String> lines = Files.readAllLines(weighInsFile.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertEquals("Date,Weight in KG,Weight in LBS", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("\"2024-03-05\",\"72.46\",\"159.7"));
    }

    /**
     * Finds the row whose Preference key equals the given key and clicks it through the list, as a
     * tap would; if no row matches, the test fails instead of going on without the click.
     */
    private static void clickRow(ListView rows, String key) {
        for (int position = 0; position < rows.getAdapter().getCount(); position++) {
            if (key.equals(((Preference) rows.getAdapter().getItem(position)).getKey())) {
                // A null view is passed, so the click reaches the list's item click handling only
                // through the position and id.
                rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }
}
