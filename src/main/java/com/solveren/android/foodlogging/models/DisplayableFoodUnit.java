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
            // The difference is truncated to int, so units less than one calorie apart tie and
            // fall back to name order. For example, 10.7 against 10.2 gives 0.
            int diff  = (int) (lhs.getCalories() - rhs.getCalories());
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
        return ((31 + name.hashCode()) *  31) + Double.valueOf(calories).hashCode();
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
        // Names must match exactly, while calories count as equal when they differ by less than
        // 0.001.
        return this.name.equals(other.name) && (Math.abs(this.calories - other.calories) < 0.001);
    }

}
