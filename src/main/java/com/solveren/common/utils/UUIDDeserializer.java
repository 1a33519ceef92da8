/*
 * A Jackson deserializer that reads the current JSON value as text and turns it into a UUID,
 * returning null instead of throwing for empty text or text that neither UUID form accepts.
 */
package com.solveren.common.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.UUID;

public class UUIDDeserializer extends JsonDeserializer<UUID> {

    @Override
    public UUID deserialize(JsonParser jp, DeserializationContext ctx) throws IOException {
        JsonNode uuidNode = jp.getCodec().readTree(jp);
        String candidate = uuidNode.asText();
        UUID value;
        // Empty text maps to null before any parsing is attempted.
        if (StringUtils.isEmpty(candidate)) {
            value = null;
        } else {
            value = UuidUtils.deserializeUuid(candidate);
        }
        return value;
    }
}
