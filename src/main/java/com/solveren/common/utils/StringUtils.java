package com.solveren.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.BreakIterator;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static final Locale SERVER_LOCALE = Locale.US;

    private static final Pattern REMOVE_ZERO_PADDING = Pattern.compile("[^0].*");

    /**
     * Write a two digit integer to a StringBuilder
     */
    public static void appendTwoDigitInt(StringBuilder sb, int value) {
        appendDigitInt(sb, value, 100);
    }

    /*
     * Write out a given integer up to a specified power of 10 with left zero
     * padding. If the integer to be appended requires more than `decimalLevel` digits, it
     * is output as-is without and left padding.
     * So if decimalLevel is 100 (two digits), we can append the following values:
     * 
     * 1, 10, 50, 79, 99, 100, 200, 525
     * 
     * As:
     * 01, 10, 50, 79, 99, 100, 200, 525
     * 
     * If decimalLevel is 1000 (three digits) we can append the following values:
     * 
     * 1, 10, 50, 79, 99, 100, 200, 525
     * 
     * As:
     * 001, 010, 050, 079, 099, 100, 200, 525
     */
    static void appendDigitInt(StringBuilder sb, int value, int decimalLevel) {
        if (decimalLevel > 0 && value >= 0 && value < decimalLevel) {
            for (int digitRemaining = decimalLevel / 10; digitRemaining > value; digitRemaining /= 10) {
                sb.append('0');
            }
            if (value != 0) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
    }

    /**
     * Scale factor to move decimal point right by desired number of decimal
     * places. I.e. given a desired 2 decimal places a scale factor is 100 (such
     * that 0.01 is multiplied to be 1, 0.40 is multiplied to be 40 and
     * 0.383333333 multiplied to be 38.3333333)
     * 
     * @param decimalPlaces decimal places to scale to
     * @return scale factor
     */
    public static float getDecimalDisplacement(int decimalPlaces) {
        if (decimalPlaces > 0) {
            return (float) Math.pow(10, decimalPlaces);
        }
        return 1f;
    }

    /**
     * Return a string representation of the input float value, at the
     * designated decimal accuracy as specified.
     * 
     * @param digitsAfterDecimal the number of requested digits after the decimal.
     * @param n the number to turn into a string
     * @return a string that looks like "12.38425"
     */
    public static String getNumberWithDigitsAfterDecimal(float n, int digitsAfterDecimal) {
        StringBuilder sb = new StringBuilder();

        float displacement = getDecimalDisplacement(digitsAfterDecimal);

        // Round the number to the desired decimal places (and explicitly cast to float
        // to avoid clamping to integer boundaries)
        n = Math.round(n * displacement) / displacement;

        boolean negative = n < 0f;

        // You know what? We're going to work with positive numbers and our own minus logic.
        n = Math.abs(n);

        int base = (int)Math.floor(n);

        // Round the decimal portion to the nearest integer
        int decimals = Math.round((n - base) * displacement);

        // From now on work with only positive numbers
        // Ensure pure zeros render as 0 (and not -0 or -0.00)
        if (negative && (base > 0 || decimals > 0)) {
            sb.append('-');
        }

        sb.append(base);
        sb.append('.');

        // Append the decimal portion manually with zero pad
        appendDigitInt(sb, decimals, (int)displacement);

        return sb.toString();
    }

    public static String getNumberWithOneDigitAfterDecimal(float n) {
        return getNumberWithDigitsAfterDecimal(n, 1);
    }

    public static String getNumberWithTwoDigitsAfterDecimal(float n) {
        return getNumberWithDigitsAfterDecimal(n, 2);
    }

    /**
     * Method capitalizes first letter of the first word in the string.
     * @param inputString string input string
     * @return string output string where first letter is uppercase
     */
    public static String capitalizeFirstLetter(String inputString) {
        return (inputString != null && inputString.length() >= 2) ? Character
                .toTitleCase(inputString.charAt(0)) + inputString.substring(1) : inputString;
    }

    /**
     * Capitalize the character at every word boundary found by a word {@link BreakIterator}.
     * @param words the words input string
     * @return the string with all its words capitalized
     */
    public static String capitalizeWords(String words) {
        String returnString;
        if (words == null) {
            returnString = null;
        } else {
            BreakIterator iterator = BreakIterator.getWordInstance();
            iterator.setText(words);
            char[] wordArray = words.toCharArray();
            int position = iterator.first();
            while (position < wordArray.length && position != BreakIterator.DONE) {
                wordArray[position] = Character.toUpperCase(wordArray[position]);
                position = iterator.next();
            }
            returnString = String.valueOf(wordArray);
        }
        return returnString;
    }

    /**
     * Method to get the string representing number in thousands
     * @param number Number to be converted to thousands (integer division by 1000)
     * @param addLetter If true appends a suffix at the end of the string
     * @return The string representing the number in thousands.
     */
    public static String getNumberInThousands(int number, boolean addLetter) {
        String formatedString;
        formatedString = Integer.toString(number / 1000);
        if (addLetter) {
            formatedString += "";
        }
        return formatedString;
    }

    public static boolean isEmpty(String string) {
        return (string == null || string.trim().length() == 0);
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return (charSequence == null || isEmpty(charSequence.toString()));
    }

    /**
     * Convenience method to compare two objects (i.e. Strings) that aren't necessarily
     * not null. Useful when the first object is not gauranteed to be non-null but the second one is.
     *
     * @param str  The first String to compare; this String is not necessarily not-null
     * @param compare The string we are comparing against (use this if we *KNOW* that this is not null).
     * @return true if they are strictly equal or if the contents of the Strings are equal and false otherwise.
     */
    public static boolean equals(String str, String compare) {
        return (str == compare) || (str != null && compare != null && str.equals(compare));
    }

    /**
     * Pads a string with a specific character on the left side.
     * <p/>
     * If <code>string.length()</code> is greater than <code>desiredLength</code>, no padding is done.
     *
     * @param string        The string to be padded.
     * @param desiredLength The length of the padded string.
     * @param paddingChar   The character with which the string will be padded.
     * @return The padded string.
     */
    public static String leftPad(String string, int desiredLength, char paddingChar) {
        int charactersToPad = desiredLength - string.length();

        if (charactersToPad > 0) {
            char[] padArr = new char[charactersToPad];
            Arrays.fill(padArr, paddingChar);

            string = new String(padArr) + string;
        }

        return string;
    }

    /**
     * Returns a String with all the leading zeroes removed from a given String.
     *
     * @param string String that may contain leading zeroes.
     * @return input String with leading zeroes removed.
     */
    public static String stripLeadingZeroes(String string) {
        Matcher matcher = REMOVE_ZERO_PADDING.matcher(string);
        if (matcher.find()) {
            string = matcher.group();
        }
        return string;
    }

    /**
     * Surrounds a string with an html tag of choosing
     *
     * @param string  String to be surrounded with html content
     * @param tagName Name of the tag
     * @return The input data surrounded with a tag, ie: &lt;b&gt;&lt;/b&gt;
     */
    public static String surroundWithHtmlTag(String string, String tagName) {
        return "<" + tagName + ">" + string + "</" + tagName + ">";
    }

    /**
     * Will trim a string to a given length. If string gets trimmed will not append anything at the end.
     *
     * @param string String to be trimmed
     * @param length Maximum length of final string. If string is bigger than 'length' will be trimmed.
     * @return Trimmed string.
     */
    public static String trimToLength(final String string, final int length) {
        return string.length() > length ? string.substring(0, length - 1) : string;
    }

    /**
     * Will trim a string to a given length. The trimmed string will have a suffix appended at the end.
     *
     * @param string String to be trimmed and ellipsized
     * @param length Maximum length of final string. If string is bigger than 'length' will be trimmed.
     * @return Trimmed string.
     */
    public static String trimAndEllipsize(final String string, final int length) {
        return string.length() > length ? string.substring(0, length - 1) + "" : string;
    }

    public static String convertByteArrayToString(final byte[] data) {
        final String hashString = "%0" + (data.length * 2) + "x";
        return String.format(hashString, new BigInteger(1, data));
    }

    /**
     * SHA-512 (SHA-2 family) hash function.
     */
    public static String computeSHA512(final String data) {
        return hashWithAlgorithm(data, "SHA-512");
    }

    /**
     * SHA-256 (SHA-2 family) hash function is the return value of this function.
     *
     * @param data the input string
     * @return the resulting data
     */
    public static String computeSHA256(final String data) {
        return hashWithAlgorithm(data, "SHA-256");
    }

    /**
     * MD5 hash function.
     *
     * @param data the data to be used
     * @return the hash value
     */
    public static String computeMD5(final String data) {
        return hashWithAlgorithm(data, "");
    }

    public static String join(final CharSequence delimiter, final String... tokens) {
        return join(delimiter, Arrays.asList(tokens));
    }

    public static String join(final CharSequence delimiter, final Object[] tokens) {
        return join(delimiter, Arrays.asList(tokens));
    }

    public static String join(final CharSequence delimiter, final Iterable tokens) {
        final StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (Object token : tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(token);
        }
        return sb.toString();
    }

    private static String hashWithAlgorithm(String data, String algorithm) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.reset();
            byte[] digest = messageDigest.digest(data.getBytes());
            result = convertByteArrayToString(digest);
        } catch (Throwable t) {
            t.printStackTrace();
            //return null
        }
        return result;
    }

    /**
     * Method to find if a string is integer type.
     *
     * @param inputString String to be test.
     * @return True if string is integer type.
     */
    public static boolean isInteger(final String inputString) {
        boolean isInteger = false;
        if (!isEmpty(inputString)) {
            try {
                Integer.parseInt(inputString);
                isInteger = true;
            } catch (NumberFormatException nfe) {
                // do nothing
            }
        }
        return isInteger;
    }

    /**
     * Method to find if a string is a float.
     *
     * @param inputString String to be test.
     * @return True if string is a float.
     */
    public static boolean isFloat(final String inputString) {
        boolean isFloat = false;
        if (!isEmpty(inputString)) {
            try {
                Float.parseFloat(inputString);
                isFloat = true;
            } catch (NumberFormatException nfe) {

            }
        }
        return isFloat;
    }

    /**
     * Method to find if a char is an integer.
     *
     * @param inputChar character to test
     * @return True if char is an integer.
     */
    public static boolean isInteger(char inputChar) {
        return isInteger(String.valueOf(inputChar));
    }
}
