/*
 * Maps each known app package identifier to the platform and product it belongs to, and offers
 * lookups by identifier. Each constant carries three public final fields, set once in the
 * constructor. The static helpers compare a caller's string against those identifiers with exact,
 * case-sensitive equals.
 */
package com.solveren.shared;

import java.util.ArrayList;
import java.util.List;

public enum SourcePackage {
    COACH_ANDROID("com.lorbebex.noom", Platform.ANDROID, Product.COACH),
    COACH_IOS("Noom_iOS", Platform.IOS, Product.COACH),

    HEALTH_ANDROID("com.solveren.health", Platform.ANDROID, Product.HEALTH),
    HEALTH_IOS("com.solveren.ios.health", Platform.IOS, Product.HEALTH),

    HEALTH_ALLIANZ_ANDROID("com.solveren.allianz", Platform.ANDROID, Product.HEALTH_ALLIANZ),
    HEALTH_ALLIANZ_IOS("com.solveren.ios.allianz", Platform.IOS, Product.HEALTH_ALLIANZ),

    HEALTH_DEMO_IOS("com.solveren.ios.demo", Platform.IOS, Product.HEALTH_DEMO);

    /**
     * Identifiers are distinct across all constants, so the first match found by
     * createFromPackageName is also the only one.
     */
    public final String packageName;
    public final Platform platform;
    public final Product product;

    SourcePackage(String packageName, Platform platform, Product product) {
        this.packageName = packageName;
        this.platform = platform;
        this.product = product;
    }

    public static boolean isCoachAndroid(String packageName) {
        // equals is called on the stored identifier rather than on the argument, so a null
        // argument returns false instead of throwing.
        return COACH_ANDROID.packageName.equals(packageName);
    }

    public static boolean isCoachIOS(String packageName) {
        return COACH_IOS.packageName.equals(packageName);
    }

    public static boolean isHealthIOS(String packageName) {
        return HEALTH_IOS.packageName.equals(packageName);
    }

    /**
     * Walks the constants in declaration order and returns the one whose identifier equals the
     * input; an unknown or null name yields null, which callers must check.
     */
    public static SourcePackage createFromPackageName(String packageName) {
        for (SourcePackage sp : SourcePackage.values()) {
            if (sp.packageName.equals(packageName)) {
                return sp;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, in declaration order; for example ANDROID gives three
     * identifiers and IOS gives four, while a null platform matches nothing and gives an empty
     * list.
     */
    public static List<String> getPackageNamesForPlatform(Platform platform) {
        List<String> packageNames = new ArrayList<String>();
        for (SourcePackage sp : SourcePackage.values()) {
            if (sp.platform.equals(platform)) {
                packageNames.add(sp.packageName);
            }
        }
        return packageNames;
    }
}
