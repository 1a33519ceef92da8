/*
 * Plain holder for a coach's note on a user access code. It has a no-argument constructor and
 * getters but no setters, so its values are fixed by the four-argument constructor.
 */
package com.solveren.shared.coaching.model;

import java.util.Calendar;

public class CoachNote {
    private String userAccessCode;
    private String coachAccessCode;
    private String note;
    /**
     * The time the note was last updated, stored exactly as the caller passes it.
     */
    private Calendar timeUpdated;

    public CoachNote() {};

    public CoachNote(String userAccessCode, String coachAccessCode, String note, Calendar timeUpdated) {
        this.userAccessCode = userAccessCode;
        this.coachAccessCode = coachAccessCode;
        this.note = note;
        this.timeUpdated = timeUpdated;
    }

    public String getUserAccessCode() {
        return userAccessCode;
    }

    public String getCoachAccessCode() {
        return coachAccessCode;
    }

    public String getNote() {
        return note;
    }

    public Calendar getTimeUpdated() {
        return timeUpdated;
    }
}
