/*
 * Food categories: GREEN, YELLOW, RED, WATER and COMPLEX. REAL_FOOD groups the first three, and
 * safeValueOf hands name lookup to EnumUtils.
 */
package com.lorbebex.calorific;

import com.lorbebex.common.utils.EnumUtils;

public enum FoodType
{
    GREEN,
    YELLOW,
    RED,
    WATER,
    COMPLEX;

    public static final FoodType[] REAL_FOOD = new FoodType[]{GREEN, YELLOW, RED};

    public static FoodType safeValueOf(String stringValue)
    {
        return EnumUtils.safeValueOf(FoodType.class, stringValue);
    }
}
