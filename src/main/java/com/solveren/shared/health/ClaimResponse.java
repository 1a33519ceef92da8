/*
 * Holds a claim outcome as one ClaimResultStatus; the no-argument constructor leaves it null.
 */
package com.solveren.shared.health;

public class ClaimResponse
{
    private ClaimResultStatus status;
    
    public ClaimResponse() { }
    
    public ClaimResponse(ClaimResultStatus status)
    {
        this.status = status;
    }

    public ClaimResultStatus getStatus()
    {
        return status;
    }
}
