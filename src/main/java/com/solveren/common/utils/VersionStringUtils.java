/*
 * Parses dotted version strings of up to three integer parts into VersionName values that compare
 * part by part, and answers "greater or equal" and "less or equal" questions. compareVersions
 * handles null or unparseable input by returning the caller's defaultValue. Missing parts are
 * padded with zeros, so "2" and "2.0.0" compare as equal.
 */
package com.solveren.common.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VersionStringUtils {

    private static final int NUM_OF_ELEMENTS_IN_VERSION = 3;

    public static class VersionName implements Comparable<VersionName> {
        /**
         * Always three elements when built by createVersionNameFromString, which compareTo relies
         * on when it indexes other.elements.
         */
        private int[] elements;

        private VersionName(int[] elements) {
            this.elements = elements;
        }

        @Override
        public int compareTo(VersionName other) {
            int result;

            // The first differing element decides the order, and only -1, 0 or 1 is returned; for
            // example, [2,10,0] against [2,9,0] gives 1, so the comparison is numeric, not
            // lexical.
            for (int index = 0; index < elements.length; index++) {
                int diff = elements[index] - other.elements[index];
                if (diff != 0) {
                    result = (diff > 0) ? 1 : -1;
                    return result;
                }
            }

            result = 0;
            return result;
        }

        @Override
        public String toString() {
            // Shows the padded form, so a name parsed from "1.2" prints as "1.2.0".
            String result = null;

            for (int element : elements) {
                if (result == null) {
                    result = Integer.toString(element);
                } else {
                    result += "." + Integer.toString(element);
                }
            }

            return result;
        }
    }

    private enum VersionNameComparison {
        LESS_THAN, LESS_THAN_OR_EQUAL, EQUAL, GREATER_THAN_OR_EQUAL, GREATER_THAN
    }

    public static boolean isVersionGreaterOrEqual(@Nullable String version,
            @Nonnull String compareVersion, boolean defaultValue) {
        return compareVersions(version, compareVersion,
                VersionNameComparison.GREATER_THAN_OR_EQUAL, defaultValue);
    }

    public static boolean isVersionLessOrEqual(@Nullable String version,
            @Nonnull String compareVersion, boolean defaultValue) {
        return compareVersions(version, compareVersion, VersionNameComparison.LESS_THAN_OR_EQUAL,
                defaultValue);
    }

    private static boolean compareVersions(@Nullable String version,
            @Nonnull String compareVersion, @Nonnull VersionNameComparison comparison,
            boolean defaultValue) {
        boolean isMatch = true;

        // A null version skips parsing and returns defaultValue.
        if (version == null) {
            isMatch = defaultValue;
        } else if (!version.equals(compareVersion)) {
            VersionName thisName = createVersionNameFromString(version);
            VersionName otherName = createVersionNameFromString(compareVersion);

            if (thisName != null && otherName != null) {
                int compareResult = thisName.compareTo(otherName);

                switch (comparison) {
                    case LESS_THAN:
                        if (compareResult >= 0) {
                            isMatch = false;
                        }
                        break;

                    case LESS_THAN_OR_EQUAL:
                        if (compareResult > 0) {
                            isMatch = false;
                        }
                        break;

                    case EQUAL:
                        if (compareResult != 0) {
                            isMatch = false;
                        }
                        break;

                    case GREATER_THAN_OR_EQUAL:
                        if (compareResult < 0) {
                            isMatch = false;
                        }
                        break;

                    case GREATER_THAN:
                        if (compareResult <= 0) {
                            isMatch = false;
                        }
                        break;

                    default:
                        throw new IllegalArgumentException("Invalid comparison: " + comparison);
                }
            } else {
                // Either string failing to parse returns defaultValue instead of a comparison
                // result.
                isMatch = defaultValue;
            }
        }

        return isMatch;
    }

    public static VersionName createVersionNameFromString(@Nonnull String version) {
        VersionName name;
        String[] stringElements = version.split("\\.");
        if (stringElements.length > NUM_OF_ELEMENTS_IN_VERSION) {
            // badly formatted version
            name = null;
        } else {
            try {
                int[] integerElements = new int[NUM_OF_ELEMENTS_IN_VERSION];
                int i;
                for (i = 0; i < stringElements.length; i++) {
                    // Any non-integer part, such as "beta" in "1.2.beta", or an empty string,
                    // throws NumberFormatException and leads to null.
                    integerElements[i] = Integer.parseInt(stringElements[i]);
                }
                // In case the provided version contains less than 3 integers we want to fill the
                // version name with 0's so that all comparisons will return the correct result.
                for (i = stringElements.length; i < NUM_OF_ELEMENTS_IN_VERSION; i++) {
                    integerElements[i] = 0;
                }
                name = new VersionName(integerElements);
            } catch (NumberFormatException e) {
                // The failure is printed to standard error and then reported only as a null
                // result.
                e.printStackTrace();
                name = null;
            }
        }
        return name;
    }
}
