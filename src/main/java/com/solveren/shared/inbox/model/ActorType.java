package com.solveren.shared.inbox.model;

import com.lorbebex.common.utils.EnumUtils;

/**
 * The party an inbox event is on behalf of; conversions to and from names go through EnumUtils.
 */
public enum ActorType
{
    /*
     * An event that takes place on behalf of a particular user or coach.
     */
    USER,
    /*
     * An event that takes place on behalf of a group.
     */
    GROUP;

    public static String safeNameOf(ActorType actor)
    {
        return EnumUtils.safeName(actor);
    }

    public static ActorType safeValueOf(String type)
    {
        return EnumUtils.safeValueOf(ActorType.class, type);
    }
}
