/*
 * Holds one food's display data: its id, name, color type, category, two lists of selectable units
 * and a nutrition JSON object. The constructor stores the given references and the getters return
 * those same references. Three helpers derive values from that state: a color resource for the
 * food's type, a default one-unit amount chosen from the unit lists, and a milligram lookup for
 * one nutrient inside the JSON. The instance getColorResId delegates to the static version, which
 * callers can also use with any FoodType.
 */
package com.solveren.android.foodlogging.models;

import com.lorbebex.calorific.FoodType;
import com.lorbebex.resources.R;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayableFood
{
    private UUID uuid;
    private String name;
    private FoodType color;
    private UUID categoryUuid;
    private String categoryCode;
    private String categoryName;
    private List<DisplayableFoodUnit> easyUnits;
    private List<PreciseUnit> preciseUnits;
    /**
     * Read only by getNutrientAmountInMg, which expects an object under "nutrientsInMg" mapping
     * nutrient keys to integer milligram amounts; may be null.
     */
    private JSONObject nutritionalData;

    public DisplayableFood(
            UUID uuid,
            String name,
            FoodType color,
            UUID categoryUuid,
            String categoryCode,
            String categoryName,
            List<DisplayableFoodUnit> easyUnits,
            List<PreciseUnit> preciseUnits,
            JSONObject nutritionalData)
    {
        this.uuid = uuid;
        this.name = name;
        this.color = color;
        this.categoryUuid = categoryUuid;
        this.categoryCode = categoryCode;
        this.categoryName = categoryName;
        this.easyUnits = easyUnits;
        this.preciseUnits = preciseUnits;
        this.nutritionalData = nutritionalData;
    }

    public UUID getUuid()
    {
        return uuid;
    }

    public String getName()
    {
        return name;
    }

    public FoodType getColor()
    {
        return color;
    }

    public UUID getCategoryUuid()
    {
        return categoryUuid;
    }

    public String getCategoryCode()
    {
        return categoryCode;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public List<DisplayableFoodUnit> getEasyUnits()
    {
        return easyUnits;
    }

    public List<PreciseUnit> getPreciseUnits()
    {
        return preciseUnits;
    }

    public JSONObject getNutritionalData()
    {
        return nutritionalData;
    }

    public int getColorResId()
    {
        return getColorResId(this.getColor());
    }

    public static int getColorResId(FoodType foodType)
    {
        // Grey covers a null type as well as any FoodType value not listed in the switch, so
        // callers always receive a usable color resource id.
        int colorResId = R.color.grey;
        if (foodType != null)
        {
            switch (foodType)
            {
                case GREEN:
                    colorResId = R.color.apple;
                    break;
                case YELLOW:
                    colorResId = R.color.sun;
                    break;
                case RED:
                    colorResId = R.color.cherry;
                    break;
                case WATER:
                    colorResId = R.color.pbr;
                    break;
                default:
                    colorResId = R.color.grey;
                    break;
            }
        }

        return colorResId;
    }

    public FoodUnitWithAmount getDefaultFoodUnitWithAmount()
    {
        FoodUnitWithAmount amount;
        if (easyUnits.size() > 0)
        {
            // Default to the second easy unit when more than one is available
            int unitIndex = easyUnits.size() == 1 ? 0 : 1;
            // With one easy unit index 0 is used; with three, index 1 is used. Either way the
            // amount is 1.0 of the chosen unit.
            DisplayableFoodUnit displayableFoodUnit = easyUnits.get(unitIndex);
            amount = new FoodUnitWithAmount(1.0).setEasyUnit(displayableFoodUnit);
        }
        else
        {
            // Reached only when easyUnits is empty, so at least one precise unit is then required;
            // with both lists empty, get(0) throws IndexOutOfBoundsException.
            PreciseUnit preciseUnit = preciseUnits.get(0);
            amount = new FoodUnitWithAmount(1.0).setPreciseUnit(preciseUnit);
        }

        return amount;
    }

    public Integer getNutrientAmountInMg(String nutrientKey)
    {
        // Returns null rather than zero when there is no nutrition data, no value for the key, or
        // the JSON has an unexpected shape, so callers can tell an unknown amount apart from 0 mg.
        Integer nutrientAmount = null;
        if (nutritionalData != null)
        {
            try
            {
                // getJSONObject throws JSONException when "nutrientsInMg" is absent or not an
                // object; the empty catch turns that, and a getInt failure on a non-numeric value,
                // into a null result.
                JSONObject nutrientsInMg = nutritionalData.getJSONObject("nutrientsInMg");
                if (nutrientsInMg != null)
                {
                    if (nutrientsInMg.has(nutrientKey))
                    {
                        nutrientAmount = nutrientsInMg.getInt(nutrientKey);
                    }
                }
            }
            catch (JSONException e)
            {
            }
        }

        return nutrientAmount;
    }

}
