/*
 * Formats replication timestamps in the server locale and writes the shared insert time,
 * consumption date and time slot fields into a JSON object.
 */
package com.lorbebex.calorific.replication;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.calorific.TimeSlot;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplicationUtils {
    /**
     * Returns a new formatter on each call, so no SimpleDateFormat instance is shared between
     * callers.
     */
    public static final SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", StringUtils.SERVER_LOCALE);
    }

    public static final SimpleDateFormat getTimeFormat() {
        // Z adds an RFC 822 offset, such as "2020-01-02 03:04:05+0000".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", StringUtils.SERVER_LOCALE);
    }

    /**
     * Any null argument throws NullPointerException before a field is written; a JSONException
     * from put can leave the object partly filled.
     */
    public static void addCommonFieldsToJson(final JSONObject jsonObject, final Calendar timeInserted, final Calendar dateConsumed, final TimeSlot timeSlot) throws JSONException {
        final String timeInsertedString = getTimeFormat().format(timeInserted.getTime());
        final String dateConsumedString = getDateFormat().format(dateConsumed.getTime());

        jsonObject.put("timeInserted", timeInsertedString);
        jsonObject.put("dateConsumed", dateConsumedString);
        jsonObject.put("timeSlot", timeSlot.toString());
    }
}
