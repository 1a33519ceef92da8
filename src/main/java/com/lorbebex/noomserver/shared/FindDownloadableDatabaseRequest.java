/*
 * Carries a client's query for a downloadable database by name, language and schema version, with
 * an optional known version, access code and debug flag. fromJson and fromJsonObject parse it, and
 * toJson and toJsonObject write it back. Both string-level methods wrap JSONException in a
 * RuntimeException.
 */
package com.lorbebex.noomserver.shared;

import com.solveren.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDownloadableDatabaseRequest {

    private String name;
    private String language;
    private int schemaVersion;
    /**
     * Null means no version was given, and parsing stores only positive values here.
     */
    private Integer version;
    private String accessCode;
    private boolean debug;

    public FindDownloadableDatabaseRequest(String name, String language, int schemaVersion, Integer version, String accessCode, boolean debug) {
        this.name = name;
        this.language = language;
        this.schemaVersion = schemaVersion;
        this.version = version;
        this.accessCode = accessCode;
        this.debug = debug;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public Integer getVersion() {
        return version;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean hasVersion() {
        return null != version;
    }

    public boolean hasAccessCode() {
        return !StringUtils.isEmpty(accessCode);
    }

    public static FindDownloadableDatabaseRequest fromJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            return fromJsonObject(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException("Failed to parse JSON: " + jsonString, e);
        }
    }

    /**
     * name and schemaVersion are required and throw JSONException when absent. The other fields
     * fall back to null or false.
     */
    public static FindDownloadableDatabaseRequest fromJsonObject(JSONObject jsonObject) throws JSONException {
        String name = jsonObject.getString("name");
        String language = jsonObject.optString("language", null);
        int schemaVersion = jsonObject.getInt("schemaVersion");

        // An absent, zero or negative version becomes null, so a request with version 0 reports
        // hasVersion false.
        int versionCandidate = jsonObject.optInt("version", -1);
        Integer version = null;
        if (versionCandidate > 0) {
            version = versionCandidate;
        }

        String accesscode = jsonObject.optString("accessCode", null);


        // debug accepts a number whose int value is 1 or a JSON boolean. Anything else, such as
        // the string 'true' or the number 2, leaves it false. A double 1.7 truncates to 1 and
        // counts as true.
        Object candidate = jsonObject.opt("debug");

        boolean debug = false;

        if (null != candidate) {
            if (Number.class.isAssignableFrom(candidate.getClass()) && 1 == ((Number) candidate).intValue()) {
                debug = true;
            } else if (Boolean.class.isAssignableFrom(candidate.getClass())) {
                debug = (Boolean) candidate;
            }
        }

        return new FindDownloadableDatabaseRequest(name, language, schemaVersion, version, accesscode, debug);
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            toJsonObject(jsonObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            throw new RuntimeException("Failed to package instance into JSON", e);
        }
    }

    /**
     * Fills the caller's object. putOpt drops a null language, version or access code, and debug
     * is always written as a boolean so it re-parses through the Boolean branch.
     */
    public void toJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("name", name);
        jsonObject.putOpt("language", language);
        jsonObject.put("schemaVersion", schemaVersion);
        jsonObject.putOpt("version", version);
        jsonObject.putOpt("accessCode", accessCode);
        jsonObject.put("debug",debug);
    }

}
