#!/usr/bin/env python3
"""Builds the master foods database (MasterFoodsDatabaseDefinition: name "foods", schema 5) that
the app unpacks from its assets on first use.

    python3 src/main/sql/build_foods_database.py [assets-dir]

The schema is foods_schema.sql beside this script; the rows are the foods, categories, food
associations and recipes below. The database is packed the way PreloadedDatabaseUnpacker and
CompressionUtils read it: a zip holding one entry named foods.en.5.<version>.FULL.dat, stored in
assets as preloadedDatabases/foods.en.5.<version>.full.dat.zip (split types are lower case in
asset names).

Nutrient values are per the serving named in each food's nutrition data, rounded, after common
food composition tables.
"""

import json
import os
import sqlite3
import sys
import tempfile
import uuid
import zipfile

SCHEMA_VERSION = 5
DATABASE_VERSION = 1
LANGUAGE = "en"
DAT_NAME = "foods.%s.%d.%d.FULL.dat" % (LANGUAGE, SCHEMA_VERSION, DATABASE_VERSION)
ASSET_NAME = "preloadedDatabases/" + DAT_NAME.replace("FULL", "full") + ".zip"

UUID_NAMESPACE = uuid.UUID("6f1c2a52-3f0e-4c1e-9a57-1d1e0f3b6a10")

# FoodType ordinals, as FoodTable decodes them from the conditionColors bits.
COLOR_INDEX = {"GREEN": 0, "YELLOW": 1, "RED": 2}
# FoodColorSystem lowest bits: OBESITY 0, HYPERTENSION 5, DIABETES 10, COMORBIDITY 15.
HYPERTENSION_BIT, DIABETES_BIT, COMORBIDITY_BIT = 5, 10, 15

# TimeSlot ordinals.
BREAKFAST, MORNING_SNACK, LUNCH, AFTERNOON_SNACK, DINNER, EVENING_SNACK = range(6)


def stable_uuid(kind, name):
    return uuid.uuid5(UUID_NAMESPACE, kind + ":" + name)


def uuid_blob(value):
    return None if value is None else value.bytes


# ----------------------------------------------------------------------------------------------
# Categories: code, name, color, description, calories per g, calories per ml, easy units
# ----------------------------------------------------------------------------------------------
CATEGORIES = [
    ("fruits", "Fruit", "GREEN", "Fresh fruit", 0.55, None, [("1 small piece", 45), ("1 medium piece", 70), ("1 cup", 80)]),
    ("vegetables", "Vegetables", "GREEN", "Fresh and cooked vegetables", 0.3, None, [("1/2 cup", 20), ("1 cup", 40)]),
    ("salad_greens", "Salad greens", "GREEN", "Leafy greens", 0.17, None, [("1 cup", 8), ("2 cups", 16)]),
    ("salads", "Salads", "GREEN", "Mixed salads", 0.9, None, [("1 side salad", 90), ("1 entree salad", 300)]),
    ("soups", "Soups", "GREEN", "Soups", None, 0.4, [("1 cup", 100), ("1 bowl", 200)]),
    ("broth", "Broth", "GREEN", "Clear broths", None, 0.05, [("1 cup", 12)]),
    ("grains", "Grains and bread", "YELLOW", "Bread, rice, pasta and cereals", 2.5, None, [("1 slice", 80), ("1 cup cooked", 200)]),
    ("dairy", "Dairy", "YELLOW", "Milk, yogurt and cheese", None, 0.6, [("1 cup", 120)]),
    ("eggs", "Eggs", "YELLOW", "Eggs", 1.43, None, [("1 egg", 72)]),
    ("meat", "Meat and poultry", "YELLOW", "Meat and poultry", 2.0, None, [("3 oz", 170)]),
    ("fish", "Fish and seafood", "YELLOW", "Fish and seafood", 1.5, None, [("3 oz", 130)]),
    ("nuts", "Nuts and seeds", "RED", "Nuts, seeds and nut butters", 6.0, None, [("1 oz", 165)]),
    ("sweets", "Sweets", "RED", "Cakes, cookies, candy and ice cream", 4.5, None, [("1 piece", 150)]),
    ("fats_oils", "Fats and oils", "RED", "Butter, oils and dressings", 8.0, None, [("1 tbsp", 110)]),
    ("beverages", "Beverages", "GREEN", "Drinks", None, 0.2, [("1 cup", 50)]),
]

# ----------------------------------------------------------------------------------------------
# Foods: name, category code, color, calories per g, calories per ml, easy units [(name, kcal)],
# serving (calories, grams), nutrients in mg per serving, popularity 0..1, synonyms, barcode
# ----------------------------------------------------------------------------------------------
def nutrients(fat=0, sat=0, chol=0, sodium=0, potassium=0, carb=0, fiber=0, sugars=0, protein=0):
    return {
        "totalFat": int(fat * 1000), "saturatedFat": int(sat * 1000), "transFat": 0,
        "cholesterol": int(chol), "sodium": int(sodium), "potassium": int(potassium),
        "carbohydrate": int(carb * 1000), "dietaryFiber": int(fiber * 1000),
        "sugars": int(sugars * 1000), "protein": int(protein * 1000),
    }


FOODS = [
    # Fruit
    ("Apple", "fruits", "GREEN", 0.52, None, [("1 small apple", 77), ("1 medium apple", 95), ("1 large apple", 116)], (95, 182),
     nutrients(0.3, 0.1, 0, 2, 195, 25, 4.4, 19, 0.5), 0.95, "apples", None),
    ("Banana", "fruits", "GREEN", 0.89, None, [("1 small banana", 90), ("1 medium banana", 105), ("1 large banana", 121)], (105, 118),
     nutrients(0.4, 0.1, 0, 1, 422, 27, 3.1, 14, 1.3), 0.95, "bananas", None),
    ("Orange", "fruits", "GREEN", 0.47, None, [("1 small orange", 45), ("1 medium orange", 62), ("1 large orange", 86)], (62, 131),
     nutrients(0.2, 0, 0, 0, 237, 15, 3.1, 12, 1.2), 0.85, "oranges", None),
    ("Strawberries", "fruits", "GREEN", 0.32, None, [("1 medium strawberry", 4), ("1 cup, halves", 49)], (49, 152),
     nutrients(0.5, 0, 0, 2, 233, 12, 3, 7.4, 1), 0.8, "strawberry berries", None),
    ("Blueberries", "fruits", "GREEN", 0.57, None, [("1/2 cup", 42), ("1 cup", 84)], (84, 148),
     nutrients(0.5, 0, 0, 1, 114, 21, 3.6, 15, 1.1), 0.75, "blueberry berries", None),
    ("Grapes", "fruits", "GREEN", 0.69, None, [("10 grapes", 34), ("1 cup", 104)], (104, 151),
     nutrients(0.2, 0.1, 0, 3, 288, 27, 1.4, 23, 1.1), 0.7, "grape", None),
    ("Avocado", "fruits", "YELLOW", 1.6, None, [("1/4 avocado", 80), ("1/2 avocado", 161)], (161, 100),
     nutrients(14.7, 2.1, 0, 7, 487, 8.5, 6.7, 0.7, 2), 0.7, "guacamole", None),
    # Vegetables
    ("Broccoli, steamed", "vegetables", "GREEN", 0.35, None, [("1/2 cup", 27), ("1 cup", 55)], (55, 156),
     nutrients(0.6, 0.1, 0, 64, 457, 11, 5.1, 2.2, 3.7), 0.8, "broccoli cooked", None),
    ("Carrots, raw", "vegetables", "GREEN", 0.41, None, [("1 medium carrot", 25), ("1 cup, chopped", 52)], (25, 61),
     nutrients(0.1, 0, 0, 42, 195, 5.8, 1.7, 2.9, 0.6), 0.8, "carrot baby carrots", None),
    ("Spinach, raw", "salad_greens", "GREEN", 0.23, None, [("1 cup", 7)], (7, 30),
     nutrients(0.1, 0, 0, 24, 167, 1.1, 0.7, 0.1, 0.9), 0.65, "baby spinach", None),
    ("Romaine lettuce", "salad_greens", "GREEN", 0.17, None, [("1 cup, shredded", 8), ("1 leaf", 5)], (8, 47),
     nutrients(0.1, 0, 0, 4, 116, 1.5, 1, 0.6, 0.6), 0.6, "lettuce salad", None),
    ("Tomato", "vegetables", "GREEN", 0.18, None, [("1 slice", 3), ("1 medium tomato", 22)], (22, 123),
     nutrients(0.2, 0, 0, 6, 292, 4.8, 1.5, 3.2, 1.1), 0.7, "tomatoes", None),
    ("Cucumber", "vegetables", "GREEN", 0.15, None, [("1 cup, sliced", 16)], (16, 104),
     nutrients(0.1, 0, 0, 2, 152, 3.8, 0.5, 1.7, 0.7), 0.55, "cucumbers", None),
    ("Potato, baked", "vegetables", "YELLOW", 0.93, None, [("1 small potato", 128), ("1 medium potato", 161)], (161, 173),
     nutrients(0.2, 0.1, 0, 17, 926, 37, 3.8, 2, 4.3), 0.7, "potatoes baked potato", None),
    ("Garden salad", "salads", "GREEN", 0.2, None, [("1 side salad", 20), ("1 large salad", 50)], (20, 100),
     nutrients(0.2, 0, 0, 15, 230, 4, 1.8, 2, 1.2), 0.6, "mixed greens salad", None),
    ("Vegetable soup", "soups", "GREEN", None, 0.3, [("1 cup", 72), ("1 bowl", 144)], (72, 241),
     nutrients(1.9, 0.3, 0, 480, 320, 12, 2, 3, 2), 0.5, "veggie soup", None),
    ("Chicken broth", "broth", "GREEN", None, 0.05, [("1 cup", 12)], (12, 240),
     nutrients(0.4, 0.1, 5, 860, 50, 1, 0, 0.5, 1.6), 0.4, "chicken stock", None),
    # Grains
    ("Oatmeal, cooked with water", "grains", "GREEN", 0.71, None, [("1/2 cup", 83), ("1 cup", 166)], (166, 234),
     nutrients(3.6, 0.6, 0, 9, 164, 28, 4, 0.6, 5.9), 0.8, "oats porridge", None),
    ("Whole wheat bread", "grains", "YELLOW", 2.52, None, [("1 slice", 81), ("2 slices", 162)], (81, 32),
     nutrients(1.1, 0.2, 0, 146, 81, 13.8, 1.9, 1.4, 4), 0.85, "toast wheat bread", "011110501117"),
    ("White bread", "grains", "RED", 2.66, None, [("1 slice", 77), ("2 slices", 154)], (77, 29),
     nutrients(1, 0.2, 0, 142, 35, 14.3, 0.7, 1.6, 2.6), 0.75, "toast", None),
    ("Brown rice, cooked", "grains", "YELLOW", 1.12, None, [("1/2 cup", 108), ("1 cup", 216)], (216, 195),
     nutrients(1.8, 0.4, 0, 10, 84, 45, 3.5, 0.7, 5), 0.7, "rice", None),
    ("White rice, cooked", "grains", "YELLOW", 1.30, None, [("1/2 cup", 103), ("1 cup", 205)], (205, 158),
     nutrients(0.4, 0.1, 0, 2, 55, 45, 0.6, 0.1, 4.3), 0.75, "rice steamed", None),
    ("Spaghetti, cooked", "grains", "YELLOW", 1.58, None, [("1 cup", 221)], (221, 140),
     nutrients(1.3, 0.2, 0, 1, 63, 43, 2.5, 0.8, 8.1), 0.65, "pasta noodles", None),
    ("Bagel, plain", "grains", "RED", 2.57, None, [("1 mini bagel", 67), ("1 medium bagel", 277)], (277, 105),
     nutrients(1.4, 0.2, 0, 443, 102, 55, 2.4, 8.8, 11), 0.6, "bagels", "073410013052"),
    ("Corn flakes cereal", "grains", "YELLOW", 3.57, None, [("1 cup", 100)], (100, 28),
     nutrients(0.1, 0, 0, 204, 25, 24, 0.7, 2.7, 2), 0.55, "cereal", None),
    # Dairy and eggs
    ("Milk, 2%", "dairy", "YELLOW", None, 0.5, [("1/2 cup", 61), ("1 cup", 122)], (122, 244),
     nutrients(4.8, 3.1, 20, 115, 366, 12, 0, 12, 8.1), 0.85, "reduced fat milk", "041900076467"),
    ("Milk, skim", "dairy", "GREEN", None, 0.34, [("1 cup", 83)], (83, 245),
     nutrients(0.2, 0.1, 5, 103, 382, 12, 0, 12, 8.3), 0.7, "nonfat fat free milk", None),
    ("Greek yogurt, plain, nonfat", "dairy", "GREEN", 0.59, None, [("1 container (170 g)", 100), ("1 cup", 133)], (100, 170),
     nutrients(0.7, 0.2, 9, 61, 240, 6.1, 0, 5.5, 17.3), 0.75, "yoghurt", None),
    ("Cheddar cheese", "dairy", "RED", 4.03, None, [("1 slice", 113), ("1 oz", 114)], (114, 28),
     nutrients(9.4, 5.3, 29, 176, 28, 0.4, 0, 0.1, 7), 0.7, "cheese", None),
    ("Egg, boiled", "eggs", "YELLOW", 1.55, None, [("1 large egg", 78)], (78, 50),
     nutrients(5.3, 1.6, 186, 62, 63, 0.6, 0, 0.6, 6.3), 0.8, "eggs hard boiled", None),
    ("Egg, scrambled", "eggs", "YELLOW", 1.49, None, [("1 large egg", 91), ("2 large eggs", 182)], (91, 61),
     nutrients(6.7, 2, 169, 88, 84, 1, 0, 0.8, 6.1), 0.75, "scrambled eggs", None),
    # Meat and fish
    ("Chicken breast, grilled", "meat", "YELLOW", 1.65, None, [("1/2 breast", 142), ("1 breast", 284)], (142, 86),
     nutrients(3.1, 0.9, 73, 64, 220, 0, 0, 0, 26.7), 0.85, "chicken grilled chicken", None),
    ("Ground beef, 85% lean, cooked", "meat", "RED", 2.50, None, [("3 oz", 213)], (213, 85),
     nutrients(13, 5, 77, 72, 305, 0, 0, 0, 22), 0.6, "hamburger mince beef", None),
    ("Bacon", "meat", "RED", 5.41, None, [("1 slice", 43), ("3 slices", 129)], (43, 8),
     nutrients(3.3, 1.1, 9, 137, 45, 0.1, 0, 0, 3), 0.6, "bacon strips pork", None),
    ("Salmon, baked", "fish", "YELLOW", 2.06, None, [("3 oz", 175), ("1 fillet", 367)], (175, 85),
     nutrients(10.5, 2.1, 54, 52, 326, 0, 0, 0, 18.8), 0.65, "salmon fish", None),
    ("Tuna, canned in water", "fish", "YELLOW", 1.16, None, [("1 can", 191), ("3 oz", 99)], (99, 85),
     nutrients(0.7, 0.2, 26, 287, 201, 0, 0, 0, 21.7), 0.6, "tuna fish", "048000000583"),
    # Nuts, sweets, fats
    ("Almonds", "nuts", "RED", 5.79, None, [("10 almonds", 69), ("1 oz (23 almonds)", 164)], (164, 28),
     nutrients(14.2, 1.1, 0, 0, 208, 6.1, 3.5, 1.2, 6), 0.65, "nuts", None),
    ("Peanut butter", "nuts", "RED", 5.88, None, [("1 tbsp", 94), ("2 tbsp", 188)], (188, 32),
     nutrients(16, 3.3, 0, 147, 208, 6.9, 1.9, 3.4, 8), 0.7, "peanuts", "051500255162"),
    ("Chocolate chip cookie", "sweets", "RED", 4.88, None, [("1 small cookie", 49), ("1 medium cookie", 78)], (78, 16),
     nutrients(3.6, 1.1, 0, 58, 36, 10.7, 0.4, 6.1, 0.9), 0.7, "cookies", None),
    ("Dark chocolate", "sweets", "RED", 5.98, None, [("1 square", 60), ("1 oz", 170)], (170, 28),
     nutrients(12.1, 7, 1, 6, 203, 13, 3.1, 6.8, 2.2), 0.6, "chocolate bar", None),
    ("Vanilla ice cream", "sweets", "RED", 2.07, None, [("1/2 cup", 137), ("1 cup", 273)], (137, 66),
     nutrients(7.3, 4.5, 29, 53, 131, 15.6, 0.5, 14, 2.3), 0.6, "icecream", None),
    ("Butter", "fats_oils", "RED", 7.17, None, [("1 pat", 36), ("1 tbsp", 102)], (102, 14),
     nutrients(11.5, 7.3, 31, 91, 3, 0, 0, 0, 0.1), 0.6, "salted butter", None),
    ("Olive oil", "fats_oils", "RED", 8.84, None, [("1 tsp", 40), ("1 tbsp", 119)], (119, 13.5),
     nutrients(13.5, 1.9, 0, 0, 0, 0, 0, 0, 0), 0.6, "oil", None),
    # Beverages
    ("Coffee, black", "beverages", "GREEN", None, 0.01, [("1 cup", 2), ("1 mug", 3)], (2, 237),
     nutrients(0, 0, 0, 5, 116, 0, 0, 0, 0.3), 0.9, "brewed coffee", None),
    ("Orange juice", "beverages", "YELLOW", None, 0.45, [("1 cup", 112)], (112, 248),
     nutrients(0.5, 0.1, 0, 2, 496, 26, 0.5, 21, 1.7), 0.7, "oj juice", "048500001516"),
    ("Cola", "beverages", "RED", None, 0.42, [("1 can (12 fl oz)", 140)], (140, 355),
     nutrients(0, 0, 0, 45, 0, 39, 0, 39, 0), 0.6, "soda pop soft drink", "049000028904"),
    ("Green tea", "beverages", "GREEN", None, 0.01, [("1 cup", 2)], (2, 245),
     nutrients(0, 0, 0, 2, 20, 0, 0, 0, 0.5), 0.6, "tea", None),
    # Mixed dishes
    ("Cheese pizza", "grains", "RED", 2.66, None, [("1 slice", 285), ("2 slices", 570)], (285, 107),
     nutrients(10.4, 4.8, 18, 640, 184, 35.7, 2.5, 3.8, 12.2), 0.75, "pizza slice", None),
    ("Turkey sandwich", "grains", "YELLOW", 2.0, None, [("1 sandwich", 320)], (320, 160),
     nutrients(9, 2.5, 40, 1100, 300, 36, 4, 5, 22), 0.55, "sub sandwich", None),
]

# (logged food, associated food, time slot, score)
FOOD_ASSOCIATIONS = [
    ("Coffee, black", "Milk, 2%", BREAKFAST, 90),
    ("Coffee, black", "Whole wheat bread", BREAKFAST, 40),
    ("Oatmeal, cooked with water", "Blueberries", BREAKFAST, 80),
    ("Oatmeal, cooked with water", "Banana", BREAKFAST, 70),
    ("Oatmeal, cooked with water", "Milk, skim", BREAKFAST, 50),
    ("Corn flakes cereal", "Milk, skim", BREAKFAST, 90),
    ("Corn flakes cereal", "Banana", BREAKFAST, 40),
    ("Egg, scrambled", "Whole wheat bread", BREAKFAST, 70),
    ("Egg, scrambled", "Bacon", BREAKFAST, 60),
    ("Egg, scrambled", "Orange juice", BREAKFAST, 50),
    ("Bagel, plain", "Coffee, black", BREAKFAST, 50),
    ("Greek yogurt, plain, nonfat", "Strawberries", MORNING_SNACK, 60),
    ("Apple", "Peanut butter", AFTERNOON_SNACK, 60),
    ("Apple", "Almonds", AFTERNOON_SNACK, 40),
    ("Turkey sandwich", "Apple", LUNCH, 40),
    ("Turkey sandwich", "Garden salad", LUNCH, 40),
    ("Chicken breast, grilled", "Garden salad", LUNCH, 70),
    ("Chicken breast, grilled", "Brown rice, cooked", DINNER, 80),
    ("Chicken breast, grilled", "Broccoli, steamed", DINNER, 80),
    ("Salmon, baked", "Broccoli, steamed", DINNER, 70),
    ("Salmon, baked", "Brown rice, cooked", DINNER, 60),
    ("Spaghetti, cooked", "Ground beef, 85% lean, cooked", DINNER, 60),
    ("Cheese pizza", "Cola", DINNER, 60),
    ("Potato, baked", "Butter", DINNER, 50),
    ("Vanilla ice cream", "Strawberries", EVENING_SNACK, 40),
]

# name, meal types, minutes, servings, description, ingredient lines, steps,
# composition per serving [(food name, kcal)], QIR score 0..1, source
RECIPES = [
    ("Berry Overnight Oats", ["Breakfast"], 10, 1,
     "Oats soaked overnight in milk and topped with fresh berries.",
     ["1/2 cup rolled oats", "1/2 cup skim milk", "1/2 cup blueberries", "1/2 cup strawberries"],
     ["Stir the oats and milk together in a jar.", "Cover and refrigerate overnight.", "Top with the berries before serving."],
     [("Oatmeal, cooked with water", 166), ("Milk, skim", 42), ("Blueberries", 42), ("Strawberries", 25)], 0.82, None),
    ("Grilled Chicken Salad", ["Lunch", "Dinner"], 25, 2,
     "Grilled chicken breast on romaine with tomato, cucumber and a light olive oil dressing.",
     ["2 chicken breasts", "4 cups romaine lettuce", "2 tomatoes", "1 cucumber", "1 tbsp olive oil"],
     ["Grill the chicken breasts for 6 minutes per side.", "Chop the lettuce, tomatoes and cucumber.",
      "Slice the chicken, lay it on the salad and drizzle with the oil."],
     [("Chicken breast, grilled", 284), ("Romaine lettuce", 16), ("Tomato", 22), ("Cucumber", 8), ("Olive oil", 60)], 0.74, None),
    ("Salmon with Broccoli and Brown Rice", ["Dinner"], 35, 2,
     "Baked salmon fillets with steamed broccoli over brown rice.",
     ["2 salmon fillets", "2 cups broccoli florets", "1 cup brown rice, cooked"],
     ["Bake the salmon at 200 C for 15 minutes.", "Steam the broccoli for 5 minutes.", "Serve both over the rice."],
     [("Salmon, baked", 175), ("Broccoli, steamed", 55), ("Brown rice, cooked", 108)], 0.7, None),
    ("Apple with Almond Butter", ["Snack"], 5, 1,
     "A crisp apple with a spoon of nut butter.",
     ["1 medium apple", "1 tbsp peanut butter"],
     ["Slice the apple.", "Serve with the nut butter for dipping."],
     [("Apple", 95), ("Peanut butter", 94)], 0.6, None),
]
MEAL_TYPE_BITS = {"Breakfast": 1, "Lunch": 2, "Dinner": 4, "Snack": 8}

SPECIAL_CHARACTER_REPLACEMENTS = {"%": "\uff05", "-": "\u2212", "&": "\uff06"}


def sanitize_search_content(content):
    """FoodSearchUtils.sanitizeSearchContent(content, false), so stored content matches queries."""
    result = []
    last_was_whitespace = False
    last_was_special = False
    for ch in content.strip().lower():
        if ch.isspace():
            if not last_was_whitespace:
                result.append(ch)
                last_was_whitespace = True
            last_was_special = False
            continue
        if ch.isalnum():
            result.append(ch)
            last_was_special = False
        elif ch in SPECIAL_CHARACTER_REPLACEMENTS:
            result.append(ch if (last_was_special or last_was_whitespace) else SPECIAL_CHARACTER_REPLACEMENTS[ch])
            last_was_special = True
        elif ch == "'":
            continue
        else:
            last_was_special = True
            continue
        last_was_whitespace = False
    return "".join(result)


def food_document_id(sequence, popularity):
    """SearchableDocumentIdentifier: sequence above 23 bits of popularity in millionths."""
    return (sequence << 23) | int(popularity * 1000000)


def recipe_document_id(sequence, meal_types, qir_score):
    """RecipeSearchDocumentIdentifier: sequence (14 bits), meal types (4 bits), QIR score (23 bits)."""
    meal_bits = 0
    for meal_type in meal_types:
        meal_bits |= MEAL_TYPE_BITS[meal_type]
    return (((sequence << 4) | meal_bits) << 23) | int(qir_score * 1000000)


def worse(color_a, color_b):
    return color_a if COLOR_INDEX[color_a] >= COLOR_INDEX[color_b] else color_b


def condition_colors(color, category, nutrients_in_mg):
    """One bit per color system: the base color, made worse for salty foods (hypertension) and for
    sugary (fruit aside) or starchy foods (diabetes)."""
    hypertension = color
    if nutrients_in_mg["sodium"] >= 600:
        hypertension = "RED"
    elif nutrients_in_mg["sodium"] >= 300:
        hypertension = worse(color, "YELLOW")
    diabetes = color
    if nutrients_in_mg["sugars"] >= 15000 and category != "fruits":
        diabetes = "RED"
    elif nutrients_in_mg["carbohydrate"] >= 30000:
        diabetes = worse(color, "YELLOW")
    comorbidity = worse(hypertension, diabetes)
    return ((1 << COLOR_INDEX[color])
            | (1 << COLOR_INDEX[hypertension]) << HYPERTENSION_BIT
            | (1 << COLOR_INDEX[diabetes]) << DIABETES_BIT
            | (1 << COLOR_INDEX[comorbidity]) << COMORBIDITY_BIT)


def easy_units_json(units):
    return json.dumps([{name: calories} for name, calories in units])


def build(database_path):
    here = os.path.dirname(os.path.abspath(__file__))
    connection = sqlite3.connect(database_path)
    with open(os.path.join(here, "foods_schema.sql")) as schema:
        connection.executescript(schema.read())

    category_uuids = {}
    for code, name, color, description, per_g, per_ml, units in CATEGORIES:
        category_uuid = stable_uuid("category", code)
        category_uuids[code] = category_uuid
        includes = json.dumps(["G", "OZ"] if per_g is not None else ["ML", "CUP", "FL_OZ"])
        connection.execute(
            "INSERT INTO FoodCategory (uuid, code, color, name, description, caloriesPerG, caloriesPerML, "
            "standardUnitIncludesJson, standardUnitExcludesJson, easyUnitsJson, customUnitsJson) "
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            (uuid_blob(category_uuid), code, color, name, description, per_g, per_ml, includes, None,
             easy_units_json(units), None))

    food_uuids = {}
    for sequence, (name, category, color, per_g, per_ml, units, serving, nutrients_in_mg, popularity,
                   synonyms, barcode) in enumerate(FOODS, start=1):
        food_uuid = stable_uuid("food", name)
        food_uuids[name] = food_uuid
        serving_calories, serving_grams = serving
        serving_size = {"calories": serving_calories}
        if per_ml is not None:
            serving_size["milliliter"] = serving_grams
        else:
            serving_size["milligram"] = int(serving_grams * 1000)
        nutritional_data = {"servingSize": serving_size, "nutrientsInMg": nutrients_in_mg}
        connection.execute(
            "INSERT INTO Food (searchDocumentId, uuid, categoryUuid, conditionColors, barcode, name, brand, "
            "caloriesPerG, caloriesPerML, standardUnitIncludesJson, standardUnitExcludesJson, easyUnitsJson, "
            "customUnitsJson, nutritionalDataJson, searchable, searchableContent) "
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, ?)",
            (food_document_id(sequence, popularity), uuid_blob(food_uuid), uuid_blob(category_uuids[category]),
             condition_colors(color, category, nutrients_in_mg), barcode, name, None, per_g, per_ml, None, None,
             easy_units_json(units), None, json.dumps(nutritional_data, sort_keys=True),
             sanitize_search_content(name + " " + synonyms)))
    connection.execute(
        "INSERT INTO Search (docid, searchableContent) "
        "SELECT searchDocumentId, searchableContent FROM Food WHERE searchable = 1 ORDER BY searchDocumentId")

    for logged, associated, time_slot, score in FOOD_ASSOCIATIONS:
        connection.execute(
            "INSERT INTO FoodAssociations (loggedFoodUuid, associatedFoodUuid, timeslot, score) VALUES (?, ?, ?, ?)",
            (uuid_blob(food_uuids[logged]), uuid_blob(food_uuids[associated]), time_slot, score))

    for sequence, (name, meal_types, minutes, servings, description, ingredients, steps, composition,
                   qir_score, source) in enumerate(RECIPES, start=1):
        document_id = recipe_document_id(sequence, meal_types, qir_score)
        composition_json = json.dumps([{"foodUuid": str(food_uuids[food]), "calories": calories}
                                       for food, calories in composition])
        calories_per_serving = sum(calories for _, calories in composition)
        connection.execute(
            "INSERT INTO Recipe (searchDocumentId, uuid, name, imageUrl, description, nutritionalNotes, "
            "ingredientsJson, recipeStepsJson, recipeCompositionJson, tagCloudJson, preparationTime, "
            "numberOfServings, caloriesPerServing, publishDate, featureDate, sourceBy) "
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            (document_id, uuid_blob(stable_uuid("recipe", name)), name, None, description, None,
             json.dumps(ingredients), json.dumps([{"description": step} for step in steps]), composition_json,
             json.dumps(meal_types), str(minutes), servings, calories_per_serving, "2015-01-01", None, source))
        connection.execute(
            "INSERT INTO RecipeSearch (docid, searchableContent) VALUES (?, ?)",
            (document_id, sanitize_search_content(name + " " + " ".join(ingredients))))

    connection.commit()
    connection.execute("VACUUM")
    connection.close()


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    assets = sys.argv[1] if len(sys.argv) > 1 else os.path.join(here, "..", "assets")
    destination = os.path.join(assets, ASSET_NAME)
    os.makedirs(os.path.dirname(destination), exist_ok=True)
    with tempfile.TemporaryDirectory() as work:
        database_path = os.path.join(work, DAT_NAME)
        build(database_path)
        # A fixed entry time keeps the packed asset identical from build to build. Written from a
        # file, the entry records its size in its local header, which CompressionUtils needs.
        with zipfile.ZipFile(destination, "w", zipfile.ZIP_DEFLATED) as archive:
            info = zipfile.ZipInfo(DAT_NAME, date_time=(2015, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            with open(database_path, "rb") as database_file:
                archive.writestr(info, database_file.read())
    print(destination)


if __name__ == "__main__":
    main()
