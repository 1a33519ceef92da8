/*
 * Reports a sign-up result as a Status plus an optional message. successResponse leaves the
 * message null, errorResponse passes both values through, and Jackson rebuilds instances through
 * the private constructor.
 */
package com.solveren.shared.health;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SignUpResponse
{
    public enum Status
    {
        SUCCESS,
        ERROR_NO_VALID_CLAIM,
        ERROR_NO_ACCESS_CODE,
        ERROR_NO_USERNAME_TYPE,
        ERROR_USERNAME_EXISTS,
        ERROR_JOINING_GROUP, 
        ERROR_ASSIGNING_COACH,
        ERROR_UPID_USED,
        ERROR_NO_START_DATE,
        ERROR_NO_BATCH,
        ERROR_UNKNOWN,
        ERROR_NO_SUBSCRIPTION_FOUND
    }
    
    @Nonnull
    public final Status status;
    @Nullable
    public final String message;
    
    /**
     * Private, so outside code uses the two factories; the JSON property names match the public
     * field names.
     */
    @JsonCreator
    private SignUpResponse(@JsonProperty("status") @Nonnull Status status,
                           @JsonProperty("message") @Nullable String message) {
        this.status = status;
        this.message = message;
    }
    
    public static SignUpResponse successResponse()
    {
        return new SignUpResponse(Status.SUCCESS, null);
    }
    
    /**
     * The status is not checked, so passing SUCCESS here gives a success that carries a message.
     */
    public static SignUpResponse errorResponse(Status status, String message)
    {
        return new SignUpResponse(status, message);
    }
}
