/*
 * Shows a calorie count as a small number of one food, drawn as repeated images with a text count.
 * pickFood returns a map with the keys imageRId, numberOfImages, numberForText and foodName,
 * holding resource ids and counts from the Food enum. Below 4 calories it returns one strawberry
 * image with a text count of 0. Above 1931 it returns five avocados. Otherwise it picks the food
 * whose whole count is between 1 and 5 and leaves the fewest calories over.
 */
package com.lorbebex.CardioTrainer.weightloss;

import com.lorbebex.resources.R;

import java.util.HashMap;

public class FoodPicker {
    public enum Food {
        APPLE           (72,    R.drawable.calorie_apple,       R.string.apples         ),
        AVOCADO         (322,   R.drawable.calorie_avocado,     R.string.avocados       ),
        BANANA          (105,   R.drawable.calorie_banana,      R.string.bananas        ),
        CARROT          (25,    R.drawable.calorie_carrot,      R.string.carrots        ),
        CHERRY          (8,     R.drawable.calorie_cherry,      R.string.cherries       ),
        ORANGE          (62,    R.drawable.calorie_orange,      R.string.oranges        ),
        PEACH           (38,    R.drawable.calorie_peach,       R.string.peaches        ),
        PLUM            (30,    R.drawable.calorie_plum,        R.string.plums          ),
        PEAR            (96,    R.drawable.calorie_pear,        R.string.pears          ),
        STRAWBERRY      (4,     R.drawable.calorie_strawberry,  R.string.strawberries   ),
        TOMATO          (22,    R.drawable.calorie_tomato,      R.string.tomatoes       );

        private int calories;
        private int imageRId;
        private int stringId;

        private Food(int calories, int imageRId, int stringId) {
            this.calories = calories;
            this.imageRId = imageRId;
            this.stringId = stringId;
        }

        public int getCalories() {
            return calories;
        }

        public int getImageRId() {
            return imageRId;
        }

        public int getStringId() {
            return stringId;
        }

    }

    /**
     * Upper limit on how many items of one food a match may use; it also limits how many images
     * are shown.
     */
    private static int MAX_NUMBER_OF_IMAGES = 5;

    public static HashMap<String, Integer> pickFood(int calories) {
        HashMap<String, Integer> closestMatchingFood;
        // 4 is the smallest calorie value in the table (strawberry), so below it no food fits even
        // once.
        if (calories < 4) {
            closestMatchingFood = getEmptyValues();
        } else if (calories > 1931) {
            // More than five avocados' worth still rounds down to five avocados
            closestMatchingFood = getFiveAvocados();
        } else {
            // Holds the smallest remainder found so far. Because the test uses a strict less-than,
            // a tie keeps the food that comes first in declaration order.
            int maxAccuracy = Integer.MAX_VALUE;
            int minNumber = 0;
            Food foodWithMaxAccuracy = null;

            // Example with 100 calories: apple gives 1 remainder 28, avocado and banana give 0 and
            // are skipped, carrot gives 4 remainder 0. No later food can beat a remainder of 0, so
            // the answer is 4 carrots.
            for (Food food : Food.values()) {
                int caloriesForFood = food.getCalories();
                int number = calories / caloriesForFood;
                int accuracy = calories % caloriesForFood;

                // A count of 0 means the food is larger than the calories. A count above 5 would
                // need too many images. Both cases are skipped.
                if (number > 0 && number <= MAX_NUMBER_OF_IMAGES && accuracy < maxAccuracy) {
                    maxAccuracy = accuracy;
                    foodWithMaxAccuracy = food;
                    minNumber = number;
                }
            }
            closestMatchingFood = new HashMap<String, Integer>();
            // If no food passes the test, the map is returned empty.
            if (foodWithMaxAccuracy != null) {
                closestMatchingFood.put("imageRId", foodWithMaxAccuracy.getImageRId());
                closestMatchingFood.put("numberOfImages", minNumber);
                closestMatchingFood.put("numberForText", minNumber);
                closestMatchingFood.put("foodName", foodWithMaxAccuracy.getStringId());
            }
        }
        return closestMatchingFood;
    }

    /**
     * Used above 1931 calories, where even avocado, the largest item at 322, would need 6 or more,
     * since 1932 / 322 = 6.
     */
    private static HashMap<String, Integer> getFiveAvocados() {
        HashMap<String, Integer> fiveAvocados = new HashMap<String, Integer>();
        fiveAvocados.put("imageRId", FoodPicker.Food.AVOCADO.getImageRId());
        fiveAvocados.put("numberOfImages", 5);
        fiveAvocados.put("numberForText", 5);
        fiveAvocados.put("foodName", FoodPicker.Food.AVOCADO.getStringId());
        return fiveAvocados;
    }

    private static HashMap<String, Integer> getEmptyValues() {
        HashMap<String, Integer> emptyValues = new HashMap<String, Integer>();
        // One strawberry image is still shown, but the text count is 0, so the picture never
        // appears blank.
        emptyValues.put("imageRId", FoodPicker.Food.STRAWBERRY.getImageRId());
        emptyValues.put("numberOfImages", 1);
        emptyValues.put("numberForText", 0);
        emptyValues.put("foodName", FoodPicker.Food.STRAWBERRY.getStringId());
        return emptyValues;
    }
}
