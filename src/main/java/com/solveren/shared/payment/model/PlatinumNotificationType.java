/*
 * Enum of the two platinum notification kinds, with static helpers that convert a constant to its
 * name and a string back to a constant through EnumUtils.
 */
package com.solveren.shared.payment.model;

import com.lorbebex.common.utils.EnumUtils;

public enum PlatinumNotificationType
{
    PLATINUM_NEW_USERS, 

    PLATINUM_EXPIRATION;
    
    public static String safeNameOf(PlatinumNotificationType type) { return EnumUtils.safeName(type); }
    
    public static PlatinumNotificationType safeValueOf(String type) { return EnumUtils.safeValueOf(PlatinumNotificationType.class, type); }  
}
