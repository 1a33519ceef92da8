package com.lorbebex.noom.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorbebex.noom.measurements.WeightMeasurementDataStore;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Test
    public void weighInsAreExportedAsCsvRowsInKilogramsAndPounds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WeightMeasurementDataStore weighIns = new WeightMeasurementDataStore(context);
        // The data store outlives each test's application.
        for (MeasurementPoint point : weighIns.getAllMeasurementPoints()) {
            weighIns.remove(point.getUuid());
        }
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5, 9, 30);
        weighIns.update(day.getTimeInMillis(), 72.456f);

        // A bare file name is written to the app's own storage.
        WeighInExporter.exportWeighInsToCsv(context, "weigh_ins.csv");

        List<String> lines = Files.readAllLines(context.getFileStreamPath("weigh_ins.csv").toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertEquals("Date,Weight in KG,Weight in LBS", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("\"2024-03-05\",\"72.46\",\"159.7"));
    }
}
