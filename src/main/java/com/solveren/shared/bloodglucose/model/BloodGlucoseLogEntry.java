/*
 * Holds one blood glucose reading with its time slot, source and two timestamps, in a shape
 * Jackson reads and writes through the fields. The six-argument constructor normalises both
 * timestamps, but Jackson fills the fields straight from JSON and skips that rounding. isValid is
 * the check that the required reference fields actually arrived.
 */
package com.solveren.shared.bloodglucose.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.DateUtils;
import com.solveren.common.utils.UUIDDeserializer;

import java.util.Calendar;
import java.util.UUID;

/**
 * Jackson binds the private fields directly, and turning off getter detection stops the get
 * methods from adding properties of their own.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
public class BloodGlucoseLogEntry {

    /** The source that added the blood glucose measurement */
    public enum BloodGlucoseLogSource {
        IHEALTH_BG5,
        MANUAL
    }

    public enum BloodGlucoseTimeSlot {
        PRE_MEAL,
        POST_MEAL,
        FASTING,
        PRE_SLEEP,
        OTHER
    }

    @JsonDeserialize(using = UUIDDeserializer.class)
    private UUID uuid;
    /**
     * The reading in milligrams per decilitre; nothing here checks its range.
     */
    private int glucoseMgDl;
    private BloodGlucoseTimeSlot glucoseTimeSlot;
    private BloodGlucoseLogSource source;
    private Calendar timeCreated;
    private Calendar measurementDate;

    /** Jackson constructor */
    public BloodGlucoseLogEntry() {
    }

    /**
     * Rounds the creation time up to the next second and the measurement date to the beginning of its day.
     */
    public BloodGlucoseLogEntry(UUID uuid, int glucoseMgDl, BloodGlucoseTimeSlot glucoseTimeSlot, BloodGlucoseLogSource source,
                                Calendar timeCreated, Calendar measurementDate) {
        this.uuid = uuid;
        this.glucoseMgDl = glucoseMgDl;
        this.glucoseTimeSlot = glucoseTimeSlot;
        this.source = source;
        this.timeCreated = DateUtils.getCalendarRoundedUpToNextSecond(timeCreated);
        // Different times on the same day give the same measurementDate, because the value is cut
        // back to the start of its day.
        this.measurementDate = DateUtils.getBeginningOfDay(measurementDate);
    }

    /**
     * Constructs a blood glucose log entry with the UUID replaced.
     */
    public BloodGlucoseLogEntry(BloodGlucoseLogEntry originalEntry, UUID uuid) {
        this.uuid = uuid;
        this.glucoseMgDl = originalEntry.glucoseMgDl;
        this.glucoseTimeSlot = originalEntry.glucoseTimeSlot;
        this.source = originalEntry.source;
        // The Calendar references are shared with the original rather than cloned, so mutating one
        // entry's calendar also changes the other entry.
        this.timeCreated = originalEntry.timeCreated;
        this.measurementDate = originalEntry.measurementDate;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public int getGlucoseMgDl() {
        return glucoseMgDl;
    }

    public BloodGlucoseTimeSlot getGlucoseTimeSlot() {
        return glucoseTimeSlot;
    }

    public BloodGlucoseLogSource getSource() {
        return source;
    }

    public Calendar getTimeCreated() {
        return timeCreated;
    }

    public Calendar getMeasurementDate() {
        return measurementDate;
    }

    @JsonIgnore
    public boolean isValid() {
        // glucoseMgDl is a primitive that defaults to zero, so its absence cannot be detected
        // here.
        return uuid != null && glucoseTimeSlot != null && source != null && timeCreated != null && measurementDate != null;
    }
}
