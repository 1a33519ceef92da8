/*
 * Round-trips values through JsonUtils. An Action is written with its type field and ThreeTen
 * dates, then read back as the right subtype. Server date strings are read into LocalDateTime,
 * ZonedDateTime and LocalDate fields. Malformed input throws from fromJson but gives null from the
 * NoRethrow variants.
 */
package com.solveren.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solveren.shared.coaching.model.CoachTask;
import com.solveren.shared.curriculum.CurriculumAssignment;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.actions.WeighInAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void actionRoundTripsAsItsSubtypeWithThreetenDates() {
        WeighInAction weighIn = new WeighInAction(LocalDate.of(2016, 3, 1), 72.5f);
        // A +02:00 offset shows the offset is written out as given, not converted to UTC.
        weighIn.setTimeInserted(ZonedDateTime.of(2016, 3, 1, 8, 30, 0, 0, ZoneOffset.ofHours(2)));
        String json = JsonUtils.toJson(weighIn);
        assertTrue(json, json.contains("\"type\":\"WEIGH_IN\""));
        assertTrue(json, json.contains("\"date\":\"2016-03-01\""));
        assertTrue(json, json.contains("\"timeInserted\":\"2016-03-01T08:30:00+02:00\""));

        // Read through the base Action type, the type field must still pick WeighInAction.
        Action read = JsonUtils.fromJson(json, Action.class);
        assertEquals(WeighInAction.class, read.getClass());
        assertEquals(weighIn.getUuid(), read.getUuid());
        assertEquals(weighIn.getDate(), read.getDate());
        // isEqual compares instants, so it holds whether or not the read value kept the +02:00
        // offset.
        assertTrue(weighIn.getTimeInserted().isEqual(read.getTimeInserted()));
        assertEquals(72.5f, ((WeighInAction) read).getWeightInKg(), 0f);
    }

    @Test
    public void serverDateFormatsAreRead() {
        LocalDateTime localDateTime = LocalDateTime.of(2016, 3, 1, 8, 30, 5);
        // LocalDateTime is written with a space between date and time, not ISO's T.
        assertEquals("\"2016-03-01 08:30:05\"", JsonUtils.toJson(localDateTime));
        assertEquals(localDateTime, JsonUtils.fromJson("\"2016-03-01 08:30:05\"", LocalDateTime.class));

        // Stored calendars: legacy local times in the device zone, or ISO with an offset.
        CoachTask task = JsonUtils.fromJson("{\"complete\":true,\"timeDue\":\"2016-03-01 08:30:00\","
                + "\"timeCompleted\":\"2016-03-02T09:00:00+01:00\"}", CoachTask.class);
        // A stored time with no offset is taken in the device's default zone.
        assertEquals(ZonedDateTime.of(2016, 3, 1, 8, 30, 0, 0, ZoneId.systemDefault()), task.timeDue);
        // 09:00 at +01:00 is 08:00 UTC; isEqual checks the same instant, not the same zone.
        assertTrue(ZonedDateTime.of(2016, 3, 2, 8, 0, 0, 0, ZoneOffset.UTC).isEqual(task.timeCompleted));

        // A curriculum start date is written as a stored calendar and read with or without its time.
        CurriculumAssignment assignment = new CurriculumAssignment(null, null, null, LocalDate.of(2016, 3, 1));
        String json = JsonUtils.toJson(assignment);
        // A LocalDate field is written as a date with a midnight time.
        assertTrue(json, json.contains("\"startDate\":\"2016-03-01 00:00:00\""));
        assertEquals(LocalDate.of(2016, 3, 1), JsonUtils.fromJson(json, CurriculumAssignment.class).startDate);
        // A bare date is read too, and a blank string reads as null.
        assertEquals(LocalDate.of(2016, 3, 1), JsonUtils.fromJson("{\"startDate\":\"2016-03-01\"}", CurriculumAssignment.class).startDate);
        assertNull(JsonUtils.fromJson("{\"startDate\":\" \"}", CurriculumAssignment.class).startDate);
    }

    @Test
    public void malformedJsonRethrowsOrGivesNull() {
        // Truncated input gives null from the NoRethrow variants, for single objects and for
        // lists.
        assertNull(JsonUtils.fromJsonNoRethrow("{not json", WeighInAction.class));
        assertNull(JsonUtils.listFromJsonNoRethrow("[1,", Integer.class));
        try {
            JsonUtils.fromJson("{not json", WeighInAction.class);
            // Reached only if fromJson returns instead of throwing, which fails the test.
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
