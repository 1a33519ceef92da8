/*
 * Pairs a unit name with its calorie count and defines two notions of sameness: CALORIE_ORDER
 * sorts by calories and then by name, while equals treats units as equal when they have the same
 * name and calories within 0.001.
 */
package com.solveren.android.foodlogging.models;

import java.util.Comparator;

public class DisplayableFoodUnit
{
    private String name;
    private double calories;

    public static final Comparator<DisplayableFoodUnit> CALORIE_ORDER = new Comparator<DisplayableFoodUnit>()
    {
        @Override
        public int compare(DisplayableFoodUnit lhs, DisplayableFoodUnit rhs)
        {
            // Calories are compared exactly; only units with equal calories fall back to name order.
            int diff  = Double.compare(lhs.getCalories(), rhs.getCalories());
            if (diff == 0)
            {
                diff = lhs.getName().compareTo(rhs.getName());
            }
            return diff;
        }
    };

    public DisplayableFoodUnit(String name, double calories)
    {
        this.name = name;
        this.calories = calories;
    }

    public String getName()
    {
        return name;
    }

    public double getCalories()
    {
        return calories;
    }

    @Override
    public int hashCode()
    {
        // Hashes only the name, which keeps hashCode consistent with equals because equal units
        // always share a name.
        return 31 + name.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if ((obj == null) || (!(obj instanceof DisplayableFoodUnit)))
        {
            return false;
        }

        DisplayableFoodUnit other = (DisplayableFoodUnit)obj;
        // The 0.001 tolerance makes equals looser than CALORIE_ORDER: units named alike with 10.0
        // and 10.0005 calories are equal, yet they compare as different.
        return this.name.equals(other.name) && (Math.abs(this.calories - other.calories) < 0.001);
    }

}
