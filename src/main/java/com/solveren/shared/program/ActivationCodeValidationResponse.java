/*
 * Result of checking an activation code: the code that was checked, whether it can be used, and an
 * optional error describing why the request failed. Jackson builds it through the annotated
 * constructor and reads it back through the getters.
 */
package com.solveren.shared.program;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solveren.shared.security.AuthenticationRequestError;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ActivationCodeValidationResponse
{
    private String activationCode;
    /**
     * The getter is named isAvailable, so Jackson writes this field under the property name
     * "available", matching the constructor.
     */
    private boolean available;
    private AuthenticationRequestError requestError;
    

    @JsonCreator
    public ActivationCodeValidationResponse(
            @JsonProperty("activationCode") @Nonnull String activationCode, 
            @JsonProperty("available") boolean available,
            @JsonProperty("requestError") @Nullable AuthenticationRequestError requestError ) 
    {
        this.activationCode = activationCode;
        this.available = available;
        this.requestError = requestError;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Null when the check raised no request error. Callers must test for null before reading it.
     */
    @Nullable
    public AuthenticationRequestError getRequestError() {
        return requestError;
    }
}
