/*
 * Carries one authentication attempt as an immutable value: the mode, the kind of credentials, the
 * principal and credentials strings, and a map of extra string fields. Jackson builds it from JSON
 * through the annotated constructor and serializes its public fields, and toString reuses that
 * JSON form.
 */
package com.solveren.shared.security;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.common.utils.JsonUtils;

import java.util.Collections;
import java.util.Map;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class AuthenticationRequest {

    public final AuthenticationRequestMode mode;
    public final AuthenticationCredentialsType type;
    public final String principal;
    public final String credentials;
    public final Map<String, String> extras;

    @JsonCreator
    public AuthenticationRequest(@JsonProperty("mode") AuthenticationRequestMode mode,
                                 @JsonProperty("type") AuthenticationCredentialsType type,
                                 @JsonProperty("principal") String principal,
                                 @JsonProperty("credentials") String credentials,
                                 @JsonProperty("extras") Map<String, String> extras) {
        this.mode = mode;
        this.type = type;
        this.principal = principal;
        this.credentials = credentials;
        // A missing extras object becomes an empty immutable map, so readers never see null; a
        // non-null map is kept by reference, so later changes by the caller show through.
        this.extras = (extras == null) ? Collections.<String, String>emptyMap() : extras;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
