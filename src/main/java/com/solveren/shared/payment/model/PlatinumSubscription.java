/*
 * Immutable record of one platinum subscription, built by Jackson through its annotated
 * constructor: the owning access code, the payment channel, and purchase and expiry times that may
 * be null.
 */
package com.solveren.shared.payment.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.threeten.bp.LocalDateTime;

public class PlatinumSubscription
{
    /**
     * Channels a subscription can be paid through; Jackson reads and writes them by constant name.
     */
    public static enum PlatinumPaymentType { IOS, ANDROID, FREE_PROMO, WEB };
    
    @Nullable public final LocalDateTime expiryTime;
    @Nullable public final LocalDateTime purchaseTime;
    public final PlatinumPaymentType paymentType;
    public final String accessCode;
    
    @JsonCreator
    public PlatinumSubscription(      
            @JsonProperty("accessCode")    String accessCode,
            @JsonProperty("paymentType")   PlatinumPaymentType paymentType,
            @JsonProperty("purcaseTime")   LocalDateTime purchaseTime,
            @JsonProperty("expiryTime")    LocalDateTime expiryTime
            )
    {
        // Values are stored exactly as given, with no null checks, so a null paymentType or
        // accessCode passes straight through.
        this.accessCode = accessCode;
        this.paymentType = paymentType;
        this.purchaseTime = purchaseTime;
        this.expiryTime = expiryTime;
    }
    
    
}
