/*
 * Holds one blood pressure reading with an optional heart rate, which Jackson serialises through
 * the fields. Unlike the glucose entry, the constructor stores timeCreated unchanged. The static
 * factory returns a copy with only that time swapped.
 */
package com.solveren.shared.bloodpressure.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.solveren.common.utils.UUIDDeserializer;

import java.util.Calendar;
import java.util.UUID;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
public class BloodPressureLogEntry {
    public enum BloodPressureLogSource {
        IHEALTH_BP5,
        MANUAL
    }

    @JsonDeserialize(using = UUIDDeserializer.class)
    private UUID uuid;
    /**
     * Both pressures are primitives, so a JSON body that omits them leaves zero rather than null.
     */
    private int systolicMMHg;
    private int diastolicMMHg;
    /**
     * Boxed so that a reading without a pulse can hold null; isValid does not require it.
     */
    private Integer heartRateBPM;
    private BloodPressureLogSource source;
    private Calendar timeCreated;

    /** Jackson constructor */
    public BloodPressureLogEntry() {
    }

    public BloodPressureLogEntry(UUID uuid, int systolicMMHg, int diastolicMMHg, Integer heartRateBPM,
                                BloodPressureLogSource source, Calendar timeCreated) {
        this.uuid = uuid;
        this.systolicMMHg = systolicMMHg;
        this.diastolicMMHg = diastolicMMHg;
        this.heartRateBPM = heartRateBPM;
        this.source = source;
        this.timeCreated = timeCreated;
    }

    /**
     * Copy constructor with the UUID replaced.
     */
    public BloodPressureLogEntry(BloodPressureLogEntry original, UUID uuid) {
        this.uuid = uuid;
        this.systolicMMHg = original.systolicMMHg;
        this.diastolicMMHg = original.diastolicMMHg;
        this.heartRateBPM = original.heartRateBPM;
        this.source = original.source;
        // The Calendar is shared with the original rather than cloned.
        this.timeCreated = original.timeCreated;
    }

    /**
     * Constructs a blood pressure log entry with adjusted time created.
     */
    public static BloodPressureLogEntry getBloodPressureEntryWithAdjustedTime(BloodPressureLogEntry original,
                                                                              Calendar adjustedTime) {
        // Goes through the main constructor, so the result keeps the original uuid and all other
        // values, and only timeCreated differs.
        return new BloodPressureLogEntry(original.uuid, original.systolicMMHg, original.diastolicMMHg, original.heartRateBPM,
                original.source, adjustedTime);
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public int getSystolicMMHg() {
        return systolicMMHg;
    }

    public int getDiastolicMMHg() {
        return diastolicMMHg;
    }

    public Integer getHeartRateBPM() {
        return heartRateBPM;
    }

    public BloodPressureLogSource getSource() {
        return source;
    }

    public Calendar getTimeCreated() {
        return timeCreated;
    }

    @JsonIgnore
    public boolean isValid() {
        // Only reference fields are checked: the two pressures cannot be null, and the heart rate
        // is optional.
        return uuid != null && source != null && timeCreated != null;
    }
}
