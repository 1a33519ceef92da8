/*
 * Represents one recorded weight for a user, with its source platform, a client-side date and two
 * update timestamps. JSON omits the uuid and access code, and uses the names clientTimestamp and
 * serverTimestamp for the date and the UTC update time. Equality is based on identity, source,
 * date and a weight tolerance.
 */
package com.solveren.shared.profiles.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.Platform;

import java.util.Calendar;
import java.util.Objects;
import java.util.UUID;

public class UserWeighIn 
{
    /**
     * Excluded from JSON in both directions, so a deserialized weigh-in has a null uuid unless one
     * is set through the full constructor.
     */
    @JsonIgnore
    private UUID        uuid;
    private Platform    source;
    @JsonIgnore
    private String      accessCode;
    private float       weightInKg;
    @JsonProperty("clientTimestamp")
    private Calendar    date;
    private Calendar    timeUpdated;
    @JsonProperty("serverTimestamp")
    private Calendar    timeUpdatedInUtc;

    public UserWeighIn() {
        super();
    }
    
    public UserWeighIn(UUID uuid, Platform source, String accessCode, float weightInKg, 
            Calendar date, Calendar timeUpdated, Calendar timeUpdatedInUtc)
    {
        this.uuid = uuid;
        this.source = source;
        this.accessCode = accessCode;
        this.weightInKg = weightInKg;
        this.date = date;
        this.timeUpdated = timeUpdated;
        this.timeUpdatedInUtc = timeUpdatedInUtc;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Platform getSource() {
        return source;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public float getWeightInKg() {
        return weightInKg;
    }

    public Calendar getDate() {
        return date;
    }

    public Calendar getTimeUpdated() {
        return timeUpdated;
    }

    public Calendar getTimeUpdatedInUtc() {
        return timeUpdatedInUtc;
    }

    /**
     * Two weigh-ins are equal when uuid, source and date match and their weights differ by less
     * than 0.01 kg. For example, 70.004 and 70.0 are equal, while 70.02 and 70.0 are not. Neither
     * update timestamp takes part in the comparison.
     */
    @Override
    public boolean equals(Object compareTo) {
        boolean equals = false;
        if (compareTo instanceof UserWeighIn) {
            UserWeighIn other = (UserWeighIn) compareTo;
            if (Objects.equals(uuid, other.uuid) && Objects.equals(source, other.source)
                && Math.abs(weightInKg - other.weightInKg) < 0.01 && Objects.equals(date, other.date)) {
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Weight is left out of the hash because equals accepts small weight differences. Hashing
        // it could give different hashes to objects that compare equal.
        return Objects.hash(uuid, source, date);
    }
}
