package com.solveren.shared.health;

/**
 * This enum's value will be sent back to the client in the program availability request.
 */
public enum ProductUnavailableReason
{
    /* Coming soon. */
    COMING_SOON,
    
    /* Out of stock. */
    SOLD_OUT
}
