/*
 * Maps each portion-size button's view id to a food type and portion size, and supplies per-type
 * arrays of button ids and calorie values. The id arrays and calorie arrays are parallel: position
 * 0 to 3 runs tiny, small, medium, large, so idsRedButtons[2] (red medium) pairs with
 * calorieValuesRed[2], which is 300. Callers pick a pair of arrays by FoodType through the two
 * switch methods, and turn a clicked id back into its type and amount through the map lookup. The
 * blue buttons map to FoodType.WATER, whose calorie values are all zero.
 */
package com.solveren.android.foodlogging;

import com.solveren.common.utils.CollectionUtils;
import com.lorbebex.calorific.FoodAmount;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.resources.R;

import java.util.Map;

public class PortionSizeButtonsUtils {

    /**
     * Keyed by resource id, with sixteen entries, one for each type and size pair. Each amount
     * here must agree with the position of the same id in the id arrays below. The map is static
     * and shared by every caller of getSelectedFoodItem.
     */
    private static Map<Integer, PortionSizeButtonsUtils.FoodItem> FOOD_ITEM_MAP =
            new  CollectionUtils.MapBuilder<Integer, FoodItem>()
                    .put(R.id.foodlogging_portion_size_button_green_tiny, new PortionSizeButtonsUtils.FoodItem(FoodType.GREEN, FoodAmount.TINY))
                    .put(R.id.foodlogging_portion_size_button_green_small, new PortionSizeButtonsUtils.FoodItem(FoodType.GREEN, FoodAmount.SMALL))
                    .put(R.id.foodlogging_portion_size_button_green_medium, new PortionSizeButtonsUtils.FoodItem(FoodType.GREEN, FoodAmount.MEDIUM))
                    .put(R.id.foodlogging_portion_size_button_green_large, new PortionSizeButtonsUtils.FoodItem(FoodType.GREEN, FoodAmount.LARGE))
                    .put(R.id.foodlogging_portion_size_button_yellow_tiny, new PortionSizeButtonsUtils.FoodItem(FoodType.YELLOW, FoodAmount.TINY))
                    .put(R.id.foodlogging_portion_size_button_yellow_small, new PortionSizeButtonsUtils.FoodItem(FoodType.YELLOW, FoodAmount.SMALL))
                    .put(R.id.foodlogging_portion_size_button_yellow_medium, new PortionSizeButtonsUtils.FoodItem(FoodType.YELLOW, FoodAmount.MEDIUM))
                    .put(R.id.foodlogging_portion_size_button_yellow_large, new PortionSizeButtonsUtils.FoodItem(FoodType.YELLOW, FoodAmount.LARGE))
                    .put(R.id.foodlogging_portion_size_button_red_tiny, new PortionSizeButtonsUtils.FoodItem(FoodType.RED, FoodAmount.TINY))
                    .put(R.id.foodlogging_portion_size_button_red_small, new PortionSizeButtonsUtils.FoodItem(FoodType.RED, FoodAmount.SMALL))
                    .put(R.id.foodlogging_portion_size_button_red_medium, new PortionSizeButtonsUtils.FoodItem(FoodType.RED, FoodAmount.MEDIUM))
                    .put(R.id.foodlogging_portion_size_button_red_large, new PortionSizeButtonsUtils.FoodItem(FoodType.RED, FoodAmount.LARGE))
                    .put(R.id.foodlogging_portion_size_button_blue_tiny, new PortionSizeButtonsUtils.FoodItem(FoodType.WATER, FoodAmount.TINY))
                    .put(R.id.foodlogging_portion_size_button_blue_small, new PortionSizeButtonsUtils.FoodItem(FoodType.WATER, FoodAmount.SMALL))
                    .put(R.id.foodlogging_portion_size_button_blue_medium, new PortionSizeButtonsUtils.FoodItem(FoodType.WATER, FoodAmount.MEDIUM))
                    .put(R.id.foodlogging_portion_size_button_blue_large, new PortionSizeButtonsUtils.FoodItem(FoodType.WATER, FoodAmount.LARGE))
                    .getMap();
    
    /**
     * Calories per portion size, in the same tiny-to-large order as the id arrays, so index i of
     * one lines up with index i of the other.
     */
    public static final int calorieValuesGreen[] = {25, 50, 100, 150};
    public static final int calorieValuesYellow[] = {50, 100, 200, 300};
    public static final int calorieValuesRed[] = {50, 150, 300, 600};
    public static final int calorieValuesBlue[] = {0, 0, 0, 0};
    /**
     * The id order must match the calorie arrays and the amounts given to the same ids in
     * FOOD_ITEM_MAP, or a button would show one size and log another.
     */
    public static final int idsGreenButtons[] = {R.id.foodlogging_portion_size_button_green_tiny, R.id.foodlogging_portion_size_button_green_small, R.id.foodlogging_portion_size_button_green_medium, R.id.foodlogging_portion_size_button_green_large };
    public static final int idsYellowButtons[] = {R.id.foodlogging_portion_size_button_yellow_tiny, R.id.foodlogging_portion_size_button_yellow_small, R.id.foodlogging_portion_size_button_yellow_medium, R.id.foodlogging_portion_size_button_yellow_large };
    public static final int idsRedButtons[] = {R.id.foodlogging_portion_size_button_red_tiny, R.id.foodlogging_portion_size_button_red_small, R.id.foodlogging_portion_size_button_red_medium, R.id.foodlogging_portion_size_button_red_large };
    public static final int idsBlueButtons[] = {R.id.foodlogging_portion_size_button_blue_tiny, R.id.foodlogging_portion_size_button_blue_small, R.id.foodlogging_portion_size_button_blue_medium, R.id.foodlogging_portion_size_button_blue_large };

    /**
     * Returns the shared static array itself, so a caller that writes into it changes it for every
     * later caller. Any FoodType other than these four gives null, and a null foodType throws
     * NullPointerException at the switch.
     */
    public static int[] getButtonIdsForFoodType(FoodType foodType) {
        switch (foodType) {
            case GREEN:
                return idsGreenButtons;
            case YELLOW:
                return idsYellowButtons;
            case RED:
                return idsRedButtons;
            case WATER:
                return idsBlueButtons;
            default:
                return null;
        }
    }

    /**
     * Same lookup as getButtonIdsForFoodType, with the same null and shared-array behaviour. WATER
     * gives the all-zero array.
     */
    public static int[] getCalorieValuesForFoodType(FoodType foodType) {
        switch (foodType) {
            case GREEN:
                return calorieValuesGreen;
            case YELLOW:
                return calorieValuesYellow;
            case RED:
                return calorieValuesRed;
            case WATER:
                return calorieValuesBlue;
            default:
                return null;
        }
    }

    /**
     * The int id is boxed for the lookup, and an id not present in FOOD_ITEM_MAP gives null, so
     * callers must check the result.
     */
    public static FoodItem getSelectedFoodItem(int id) {
        return FOOD_ITEM_MAP.get(id);
    }

    /**
     * Mutable holder with public fields, so one instance held in FOOD_ITEM_MAP is returned to
     * every caller asking for that id.
     */
    public static class FoodItem {
        public FoodType foodType;
        public FoodAmount foodAmount;

        public FoodItem(FoodType foodType, FoodAmount foodAmount) {
            this.foodType = foodType;
            this.foodAmount = foodAmount;
        }
    }
}
