/*
 * Records that a user access code is linked to a coach access code, and when that link was
 * created. The fields are set only by the three-argument constructor and are read through getters.
 */
package com.solveren.shared.coaching.model;

import java.util.Calendar;

public class UserCoachRelationship {
    private String userAccessCode;
    private String coachAccessCode;
    private Calendar timeCreated;

    public UserCoachRelationship() {};

    public UserCoachRelationship(String userAccessCode, String coachAccessCode, Calendar timeCreated) {
        this.userAccessCode = userAccessCode;
        this.coachAccessCode = coachAccessCode;
        this.timeCreated = timeCreated;
    }

    public Calendar getTimeCreated() {
        return timeCreated;
    }

    public String getUserAccessCode() {
        return userAccessCode;
    }

    public String getCoachAccessCode() {
        return coachAccessCode;
    }
}
