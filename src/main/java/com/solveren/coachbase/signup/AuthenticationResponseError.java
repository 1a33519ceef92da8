/*
 * Parses the error body from the token endpoint. error and error_description keep their OAuth2
 * names, and the errorCode string is converted to an AuthenticationRequestError through
 * safeValueOf so AuthenticationResponseErrorDialog can switch on it.
 */
package com.solveren.coachbase.signup;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.security.AuthenticationRequestError;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class AuthenticationResponseError {
    /**
     * AuthenticationHelper uses this when a failure body can't be parsed; all three inputs are
     * null.
     */
    public static final AuthenticationResponseError UNKNOWN_ERROR = new AuthenticationResponseError(null, null, null);

    public final String error;
    public final String errorDescription;
    public final AuthenticationRequestError errorCode;

    @JsonCreator
    public AuthenticationResponseError(
            @JsonProperty("error") String error, 
            @JsonProperty("error_description") String errorDescription, 
            @JsonProperty("errorCode") String errorCode)
    {
        this.error = error;
        this.errorDescription = errorDescription;
        this.errorCode = AuthenticationRequestError.safeValueOf(errorCode);
    }
}
