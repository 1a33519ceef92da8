/*
 * Defines the measurement units used in food logging, each with a unit type, a name string
 * resource and locale-dependent factors that convert one of the unit into the base unit of its
 * type (G, ML or CALORIE). getSiConversionFactor and isAllowedForLocale scan a unit's
 * UnitDefinition entries in declared order, so the first entry whose locale rules admit the locale
 * decides the result. Each UnitDefinition holds an allow set and a deny set, built by the simple,
 * forLocales and exceptLocales helpers. getSiUnit looks up the base unit for the unit's type in a
 * static map.
 */
package com.solveren.android.foodlogging.models;

import com.solveren.common.utils.CollectionUtils;
import com.lorbebex.resources.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public enum StandardUnit {
    /**
     * The base weight unit: factor 1 and no locale rules, so it is available in every locale.
     */
    G(UnitType.WEIGHT, R.string.unit_name_grams, simple(1.0)),
    /**
     * Excluded only for Locale.US, so getSiConversionFactor(Locale.US) returns null and
     * isAllowedForLocale(Locale.US) returns false.
     */
    KG(UnitType.WEIGHT, R.string.unit_name_kilograms,
            exceptLocales(1000.0, Locale.US)),
    /**
     * Only these three locales match an ounce entry; any other locale gets null from
     * getSiConversionFactor.
     */
    OZ(UnitType.WEIGHT, R.string.unit_name_ounces,
            forLocales(28.3495, Locale.US, Locale.CANADA, Locale.UK)),
    LB(UnitType.WEIGHT, R.string.unit_name_pounds,
            forLocales(454.0, Locale.US, Locale.CANADA, Locale.UK)),

    ML(UnitType.VOLUME, R.string.unit_name_milliliter, simple(1.0)),
    L(UnitType.VOLUME, R.string.unit_name_liter, simple(1000.0)),
    TSP(UnitType.VOLUME, R.string.unit_name_teaspoons, simple(5.0)),
    /**
     * Order decides the factor: en_AU is denied by the first entry and allowed by the second, so
     * Australia gets 20 ml and every other locale gets 15 ml.
     */
    TBSP(UnitType.VOLUME, R.string.unit_name_tablespoons,
            exceptLocales(15.0, new Locale("en", "AU")),
            forLocales(20.0, new Locale("en", "AU"))),
    /**
     * Traced: US gives 240 at the first entry, UK gives 284, Japan gives 200, and France fails the
     * three allow lists but is not denied by the fourth entry, so it gives 250. Germany is in no
     * allow list and is denied by the fourth entry, so it gets null.
     */
    CUP(UnitType.VOLUME, R.string.unit_name_cups,
            forLocales(240.0, Locale.US),
            forLocales(284.0, Locale.CANADA, Locale.UK),
            forLocales(200.0, Locale.JAPAN),
            exceptLocales(250.0, Locale.CANADA, Locale.GERMANY, Locale.JAPAN, Locale.UK,
                    Locale.US)),
    /**
     * Like OZ, restricted to the listed locales; elsewhere the unit is not allowed.
     */
    FL_OZ(UnitType.VOLUME, R.string.unit_name_fluid_ounces,
            forLocales(29.5735, Locale.US),
            forLocales(28.4131, Locale.CANADA, Locale.UK)),
    PINT(UnitType.VOLUME, R.string.unit_name_pints,
            forLocales(473.173, Locale.US),
            forLocales(568.261, Locale.CANADA, Locale.UK)),

    CALORIE(UnitType.ENERGY, R.string.unit_name_calories, simple(1.0)),
    /**
     * One kilojoule counts as 0.239005736 of the CALORIE unit, and the unit is hidden in the five
     * listed locales.
     */
    KILOJOULES(UnitType.ENERGY, R.string.unit_name_kilojoules,
            exceptLocales(0.239005736, Locale.US, Locale.KOREA, Locale.CANADA, Locale.CANADA_FRENCH,
                    Locale.JAPAN)),

    /**
     * Size-comparison units with factors in milliliters and no locale rules.
     */
    TENNIS_BALL(UnitType.VOLUME, R.string.unit_name_tennisball, simple(134.374)),
    PING_PONG_BALL(UnitType.VOLUME, R.string.unit_name_ping_pong_ball, simple(32.7741)),
    DECK_OF_CARDS(UnitType.VOLUME, R.string.unit_name_deck_of_cards, simple(71.61147)),
    
    /**
     * CUSTOM units have factor 1, and CUSTOM has no entry in SI_UNIT_MAP.
     */
    SERVING(UnitType.CUSTOM, R.string.unit_name_serving, simple(1.0)),
    SERVINGS(UnitType.CUSTOM, R.string.unit_name_servings, simple(1.0)),
    ;

    /**
     * Maps each of ENERGY, WEIGHT and VOLUME to its base unit; these are the only three types put
     * in the map.
     */
    private static final Map<UnitType, StandardUnit> SI_UNIT_MAP = CollectionUtils.createMapBuilderAndPut(
            UnitType.ENERGY, CALORIE).put(
            UnitType.WEIGHT, G).put(
            UnitType.VOLUME, ML).getMap();

    // Energy, Weight (mass), Volume or Custom
    private final UnitType unitType;
    /**
     * String resource for the unit's display name.
     */
    private final int resourceId;

    // For a given UnitType, we can calculate the conversion factor to the SI
    // unit for a given unit, depending on the locale.
    // e.g. kg -> g requires multiplying by 1000 g/kg
    private final UnitDefinition[] definitions;

    /**
     * The definitions keep their declared order, which matters because lookups stop at the first
     * matching entry.
     */
    private StandardUnit(UnitType unit, int resourceId, UnitDefinition... definitions) {
        this.unitType = unit;
        this.resourceId = resourceId;
        this.definitions = definitions;
    }

    public UnitType getUnitType() {
        return unitType;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * Returns a boxed Double so that null can mean no entry allows this locale; callers must check
     * for null before unboxing.
     */
    public Double getSiConversionFactor(Locale locale) {
        for (UnitDefinition def : definitions) {
            if (def.isAllowed(locale)) {
                return def.siConversionFactor;
            }
        }

        return null;
    }

    /**
     * Uses the same first-match rule as getSiConversionFactor, so it is true exactly when that
     * method returns a non-null value.
     */
    public boolean isAllowedForLocale(Locale locale) {
        for (UnitDefinition def : definitions) {
            if (def.isAllowed(locale)) {
                return true;
            }
        }
        return false;
    }

    public StandardUnit getSiUnit() {
        return SI_UNIT_MAP.get(unitType);
    }

    /**
     * Returns null instead of throwing when the name is null or is not an exact, case-sensitive
     * constant name.
     */
    public static StandardUnit safeValueOf(String enumName) {
        StandardUnit unit = null;
        if (enumName != null) {
            try {
                unit = valueOf(enumName);
            } catch (IllegalArgumentException ignored) { }
        }
        return unit;
    }

    private static UnitDefinition simple(double siConversionFactor) {
        return new UnitDefinition(siConversionFactor);
    }

    /**
     * The unit is allowed only for locales equal to one of the listed ones.
     */
    private static UnitDefinition forLocales(double siConversionFactor, Locale... allowedLocales) {
        UnitDefinition result = new UnitDefinition(siConversionFactor);
        result.allowedLocales.addAll(Arrays.asList(allowedLocales));
        return result;
    }

    /**
     * The unit is allowed for every locale except the listed ones.
     */
    private static UnitDefinition exceptLocales(double siConversionFactor, Locale... disallowedLocales) {
        UnitDefinition result = new UnitDefinition(siConversionFactor);
        result.disallowedLocales.addAll(Arrays.asList(disallowedLocales));
        return result;
    }

    public enum UnitType {
        ENERGY,
        WEIGHT,
        VOLUME,
        CUSTOM,
    }

    public static class UnitDefinition {
        private double siConversionFactor;
        private Set<Locale> allowedLocales;
        private Set<Locale> disallowedLocales;

        public UnitDefinition(double siConversionFactor) {
            this.siConversionFactor = siConversionFactor;
            allowedLocales = new HashSet<>();
            disallowedLocales = new HashSet<>();
        }

        /**
         * Deny wins over allow, and an empty allow set means any locale; a simple() entry has both
         * sets empty and matches everything. Matching uses Locale.equals, so a locale with a
         * different variant does not match.
         */
        public boolean isAllowed(Locale locale) {
            return !disallowedLocales.contains(locale) &&
                    (allowedLocales.contains(locale) || allowedLocales.isEmpty());
        }
    }
}
