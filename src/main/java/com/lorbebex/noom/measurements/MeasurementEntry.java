/*
 * Holds one measurement (a UUID, a type, a metric value, the time it was taken and the time it was
 * recorded on the client) and converts it to and from JSON. The no-argument constructor gives a
 * fresh random UUID and the current time as the insert time. fromJsonObject then overwrites only
 * the keys that are present, so keys missing from the JSON keep those defaults. toJsonObject skips
 * null fields and always writes metricValue, so a value written out can be read back by
 * fromJsonObject.
 */
package com.lorbebex.noom.measurements;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.UuidUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementEntry {
    private UUID uuid;
    public Calendar clientTimeInserted;
    public MeasurementType type;
    public Calendar timeOfMeasurement;
    public float metricValue;
    
    public MeasurementEntry(UUID uuid, MeasurementType type, float metricValue, Calendar startTime, Calendar clientTimeInserted) {
        this.uuid = uuid;
        this.metricValue = metricValue;
        this.type = type;
        this.timeOfMeasurement = startTime;

        this.clientTimeInserted = clientTimeInserted;
    }

    public MeasurementEntry() {
        // Type and measurement time start out null and must be set before the entry is stored or
        // printed.
        this(java.util.UUID.randomUUID(), null, 0, null, Calendar.getInstance());
    }


    /**
     * Chaining to this() supplies the random UUID. Only the value, type and times are replaced
     * afterwards.
     */
    public MeasurementEntry (float value, MeasurementType type, Calendar time) {
        this();
        metricValue = value;
        this.type = type;
        this.timeOfMeasurement = time;

        this.clientTimeInserted = Calendar.getInstance();
    }
    
    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
    
    public MeasurementType getMeasurementType () {
        return type;
    }
    
    public float getMetricValue () {
        return metricValue;
    }

    public Calendar getTimeOfMeasurement() {
        return timeOfMeasurement;
    }

    public Calendar getClientTimeInserted() {
        return clientTimeInserted;
    }

    @Override public String toString() {
        StringBuffer sb = new StringBuffer();
        // The type is printed as its ordinal, so for example WEIGHT shows as 1, and type must be
        // non-null here.
        return sb.append ("UUID: ").append(UuidUtils.encodeToHexString (uuid)).append("\n")
        .append("Value: ").append(metricValue).append("\n")
        .append("Type: ").append(type.ordinal()).append("\n")
        .append("timeOfMeasurement: ").append(SqlDateUtils.getSQLDateTimeString(timeOfMeasurement)).append("\n")
        .append("clientTimeInserted: ").append(SqlDateUtils.getSQLDateTimeString(clientTimeInserted)).toString();
    }

    /**
     * Wraps any parse failure in a RuntimeException that carries the input text, so callers do not
     * have to handle checked exceptions.
     */
    public static MeasurementEntry fromJson(String json) {
        MeasurementEntry ret;
        try {
            JSONObject completionJsonObject = new JSONObject(json);
            ret = new MeasurementEntry();
            ret.fromJsonObject(completionJsonObject);
        } catch (Exception e) {
            throw new RuntimeException ("Failed to parse JSON: " + json,e );
        }
        return ret;
    }

    public void fromJsonObject(JSONObject completionJsonObject) throws JSONException, ParseException {
        if (completionJsonObject.has("uuid")) {
            uuid = UUID.fromString(completionJsonObject.getString("uuid"));
        }
        if (completionJsonObject.has("timeOfMeasurement")) {
            timeOfMeasurement = SqlDateUtils.getLocalDateFromString(completionJsonObject.getString("timeOfMeasurement"));
        }
        if (completionJsonObject.has("clientTimeInserted")) {
            clientTimeInserted = SqlDateUtils.getLocalDateFromString(completionJsonObject.getString("clientTimeInserted"));
        }
        if (completionJsonObject.has("type")) {
            // Reads the enum by name, which matches the toString written by toJsonObject, not the
            // ordinal that the table stores.
            type = MeasurementType.valueOf(completionJsonObject.getString("type"));
        }
        if (completionJsonObject.has("metricValue")) {
            // JSON numbers come back as double and are narrowed to float here.
            metricValue = (float) completionJsonObject.getDouble("metricValue");
        }
    }

    public String toJson() {
        String ret;
        try {
            JSONObject jsonObject = new JSONObject();
            toJsonObject(jsonObject);
            ret = jsonObject.toString();
        } catch (Exception e) {
            throw new RuntimeException("Failed to package measurement entry into JSON", e);
        }
        return ret;
    }

    public void toJsonObject(JSONObject jsonObject) throws JSONException {
        if (uuid != null) {
            jsonObject.put("uuid", uuid);
        }
        if (timeOfMeasurement != null) {
            jsonObject.put("timeOfMeasurement", SqlDateUtils.getSQLDateTimeString(timeOfMeasurement));
        }
        if (clientTimeInserted != null) {
            jsonObject.put("clientTimeInserted", SqlDateUtils.getSQLDateTimeString(clientTimeInserted));
        }
        if (type != null) {
            jsonObject.put("type", type.toString());
        }

        // Written even when zero, unlike the nullable fields above.
        jsonObject.put("metricValue", metricValue);
    }


}
