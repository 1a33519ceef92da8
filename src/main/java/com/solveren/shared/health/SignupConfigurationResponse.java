/*
 * Tells a client which UsernameType sign-up uses, or why it cannot. successResponse sets the type
 * with SUCCESS and no message, while errorResponse leaves the type null. The no-argument
 * constructor leaves all three fields null.
 */
package com.solveren.shared.health;

public class SignupConfigurationResponse
{
    public enum Status
    {
        SUCCESS,
        ERROR_NO_ACCESS_CODE,
        ERROR_NO_USERNAME_TYPE,
        ERROR_UNKNOWN
    }
    
    private UsernameType usernameType;
    private Status status;
    private String message;
    
    public SignupConfigurationResponse()
    {
        
    }
    
    public SignupConfigurationResponse(UsernameType usernameType, Status status, String message)
    {
        this.usernameType = usernameType;
        this.status = status;
        this.message = message;
    }

    public static SignupConfigurationResponse successResponse(UsernameType usernameType)
    {
        return new SignupConfigurationResponse(usernameType, Status.SUCCESS, null);
    }

    public static SignupConfigurationResponse errorResponse(Status status,String message)
    {
        // Callers should check getStatus before getUsernameType, because the type is null on every
        // error response.
        return new SignupConfigurationResponse(null, status, message);
    }
    
    public Status getStatus()
    {
        return status;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public UsernameType getUsernameType()
    {
        return usernameType;
    }
}
