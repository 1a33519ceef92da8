/*
 * Names the recipe meal types and gives each a distinct power-of-two bit, so a set of meal types
 * packs into one int bitmap that can be tested per type. Lookups by name fall back to
 * INVALID_MEAL_TYPE.
 */
package com.solveren.android.foodlogging.fooddatabase;

public enum RecipeMealTypeName {
    INVALID_MEAL_TYPE("invalid", 0),
    BREAKFAST("Breakfast", 1),
    LUNCH("Lunch", 2),
    DINNER("Dinner", 4),
    SNACK("Snack", 8);

    private String mealTypeName;
    private int bit;

    RecipeMealTypeName(String mealTypeName, int bit) {
        this.mealTypeName = mealTypeName;
        this.bit = bit;
    }

    public int getBit() {
        return bit;
    }

    public String getBitAsString() {
        return Integer.toString(getBit());
    }


    public String getMealTypeName() {
        return mealTypeName;
    }

    /**
     * True when all of this type's bits are set in the bitmap. INVALID_MEAL_TYPE has bit 0, so it
     * matches every bitmap, for example 5 (breakfast and dinner).
     */
    public boolean bitMapHasBit(int bitmap) {
        return (bit & bitmap) == bit;
    }

    /**
     * Matches names exactly and case-sensitively; a null or unknown name gives INVALID_MEAL_TYPE.
     */
    public static RecipeMealTypeName fromMealTypeName(String name) {
        for (RecipeMealTypeName mealType : values()) {
            if (mealType.getMealTypeName().equals(name)) {
                return mealType;
            }
        }
        return INVALID_MEAL_TYPE;
    }
}
