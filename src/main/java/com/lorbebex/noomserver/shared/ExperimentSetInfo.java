/*
 * A small record of an experiment set as assigned to a user: its name, start date, minimum
 * version, optional end date and the date it was pushed. It converts to and from JSON, with dates
 * written as SQL date-time strings. Its identity for equals and hashCode rests on name and minimum
 * version alone.
 */
package com.lorbebex.noomserver.shared;

import com.solveren.common.utils.SqlDateUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentSetInfo {
    
    private final String name;
    private final Calendar startDate;
    /**
     * endDate and datePushedToUser stay null unless they are passed to the six-argument
     * constructor or read from JSON.
     */
    public final Calendar endDate;
    private final String minVersion;
    public Calendar datePushedToUser;
    public final boolean pushedToUser;
    
    /**
     * Leaves end date and push date null and marks the set as pushed.
     */
    public ExperimentSetInfo(String name, Calendar startDate, String minVersion) {
        this(name, startDate, minVersion, null, null, true);
    }
    
    public ExperimentSetInfo(String name, Calendar startDate, String minVersion, Calendar endDate, Calendar dateShownToUser, boolean pushedToUser) {
        this.name = name;
        this.startDate = startDate;
        this.minVersion = minVersion;
        this.endDate = endDate;
        this.datePushedToUser = dateShownToUser;
        this.pushedToUser = pushedToUser;
    }
    
    /**
     * Null fields are omitted rather than written as null. pushedToUser itself is not written, so
     * on reading it is derived from whether datePushedToUser is present and parses.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        if (startDate != null) {
            jsonObject.put("startDate", SqlDateUtils.getSQLDateTimeString(startDate));
        }
        if (minVersion != null) {
            jsonObject.put("minVersion", minVersion);
        }
        if (endDate != null) {
            jsonObject.put("endDate", SqlDateUtils.getSQLDateTimeString(endDate));
        }
        if (datePushedToUser != null) {
            jsonObject.put("datePushedToUser", SqlDateUtils.getSQLDateTimeString(datePushedToUser));
        }
        return jsonObject;
    }
    
    /**
     * name is required, and getString throws JSONException when it is missing. Every other key is
     * optional.
     */
    public static ExperimentSetInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        Calendar startString = null;
        if (jsonObject.has("startDate")) {
            startString = SqlDateUtils.getLocalDateFromString(jsonObject.getString("startDate"));
        }
        String minVersion = null;
        if (jsonObject.has("minVersion")) {
            minVersion = jsonObject.getString("minVersion");
        }
        Calendar endDateOfRelevance = null;
        if (jsonObject.has("endDate")) {
            endDateOfRelevance = SqlDateUtils.getLocalDateFromString(jsonObject.getString("endDate"));
        }
        Calendar datePushedToUser = null;
        boolean pushedToUser = true;
        // in case the field doesn't exist, treat the set as pushed to the user.
        // in case the field exists, set pushedToUser = true only if datePushedToUser could be parsed.
        if (jsonObject.has("datePushedToUser")) {
            datePushedToUser = SqlDateUtils.getLocalDateFromString(jsonObject.getString("datePushedToUser"));
            if (datePushedToUser != null) {
                pushedToUser = true;
            } else {
                pushedToUser = false;
            }
        }
        return new ExperimentSetInfo(jsonObject.getString("name"), startString, minVersion, endDateOfRelevance, datePushedToUser, pushedToUser);
    }
  
    /**
     * Uses the same two fields as equals, so infos that differ only in dates or push state are
     * equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((minVersion == null) ? 0 : minVersion.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }
  
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ExperimentSetInfo))
            return false;
        ExperimentSetInfo other = (ExperimentSetInfo) obj;
        if (minVersion == null) {
            if (other.minVersion != null)
                return false;
        } else if (!minVersion.equals(other.minVersion))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * Copies name, start date and minimum version through the three-argument constructor. The
     * Calendar is the same object the set holds, not a copy.
     */
    public static ExperimentSetInfo createFromExperimentSet(ExperimentSet experimentSet) {
        return new ExperimentSetInfo(experimentSet.getName(), experimentSet.getStartDate(), experimentSet.getMinVersion()); 
    }

}
