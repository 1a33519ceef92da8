package com.solveren.shared.datastore;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** This class is designed to allow new client code with new properties be passed back and forth with server logic without failing */
public class JsonSerializableWithUnknownPropertySupport {
    /** We need this get/set in order to avoid FAIL_ON_UNKNOWN_PROPERTIES errors. */
    @JsonAnyGetter
    public Map<String, Object> getUnknownProperties() {
        // The empty map returned when nothing was stored is immutable. Add entries through
        // setUnknownProperty, never through this result.
        return unknownProperties == null ? Collections.<String, Object>emptyMap() : unknownProperties;
    }

    /** This method aggregates any values supplied in the unknownProperties map */
    @JsonAnySetter
    public void setUnknownProperty(String key, Object value) {
        if (unknownProperties == null) {
            // Created lazily, so objects without extra properties carry no map.
            unknownProperties = new HashMap<>();
        }

        // A repeated key overwrites the earlier value. The any-getter writes these back out, so
        // fields unknown here survive a round trip.
        unknownProperties.put(key, value);
    }

    /** Unknown properties buffered in case a remapping takes place. */
    private Map<String, Object> unknownProperties;
}
