package com.solveren.android.datastore.utils;

import com.solveren.common.utils.StringUtils;
import com.solveren.shared.datastore.JsonSerializableWithUnknownPropertySupport;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStoreUtils {

    /**
     * Reads the "type" field from the given JSON and stores it as the unknown property "type" of
     * the given object.
     * @param unknownTypeObject the object that receives the "type" value as an unknown property.
     * @param jsonString The string of this object. Note that this is a pure valued string,
     *                   and not an escaped string. If it is the latter, the call to
     *                   the constructor of {@link JSONObject} will fail, and the
     *                   {@link JSONException} will be handled internally.
     * @param typeParentNodeName If not empty, the node of the full object that is stepped into
     *                           before the "type" field is read.
     */
    public static void saveTypeInfoForUnknownTypes(
            JsonSerializableWithUnknownPropertySupport unknownTypeObject,
            String jsonString,
            String typeParentNodeName) {
        // Any JSONException leaves the object without the property. This covers malformed JSON, a
        // missing or non-object parent node, or no "type" field.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // An empty parent name reads "type" from the top level.
            if (!StringUtils.isEmpty(typeParentNodeName)) {
                jsonObject = jsonObject.getJSONObject(typeParentNodeName);
            }
            // The value is stored with whatever JSON type it has, not converted to a string.
            unknownTypeObject.setUnknownProperty("type", jsonObject.get("type"));
        } catch (JSONException ex) {
            // bad node, nothing we can do
        }
    }

}
