/*
 * Expands a scanned barcode into the equivalent spellings a product may be stored under:
 * zero-padded 12-, 13- and 14-digit forms plus the matching 8-digit UPC-E or expanded UPC-A form.
 * getBarcodeWithAlternatives picks a direction by input length. convertToUpcE and convertToUpcA
 * translate between the compressed and full forms. getCheckDigit recomputes the final digit when
 * expanding.
 */
package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.common.utils.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class BarcodeUtils {

    public static String[] getBarcodeWithAlternatives(String barcode) {
        // A LinkedHashSet keeps the forms in insertion order and drops repeats, such as when
        // padding leaves a string unchanged.
        Set<String> barcodes = new LinkedHashSet<String>();
        // Input of 12 or more characters is treated as a full code, and every padded length is
        // derived from the same zero-stripped digits.
        if (barcode.length() >= 12) {
            barcode = StringUtils.stripLeadingZeroes(barcode);
            String upcA = StringUtils.leftPad(barcode, 12, '0');
            barcodes.add(upcA);
            barcodes.add(StringUtils.leftPad(barcode, 13, '0'));
            barcodes.add(StringUtils.leftPad(barcode, 14, '0'));
            // Only a 12-digit code that starts with 0 and fits one of the zero-suppression
            // patterns has a UPC-E form; otherwise the call returns null and nothing is added.
            String upcE = BarcodeUtils.convertToUpcE(upcA);
            if (upcE != null) {
                barcodes.add(upcE);
            }
        }
        else {
            // Shorter input is treated as UPC-E and padded to 8 characters, because convertToUpcA
            // reads positions 1 to 6.
            String upcE = StringUtils.leftPad(StringUtils.stripLeadingZeroes(barcode), 8, '0');
            barcodes.add(upcE);
            String upcA = BarcodeUtils.convertToUpcA(upcE);
            upcA = StringUtils.stripLeadingZeroes(upcA);
            barcodes.add(StringUtils.leftPad(upcA, 12, '0'));
            barcodes.add(StringUtils.leftPad(upcA, 13, '0'));
            barcodes.add(StringUtils.leftPad(upcA, 14, '0'));
        }
        return barcodes.toArray(new String[barcodes.size()]);
    }

    private static String convertToUpcA(String upcE) {
        // These are the six digits between the leading number-system digit and the trailing check
        // digit, and the sixth selects how the others expand; the incoming first and last digits
        // are not used.
        char[] middleDigits = upcE.substring(1, 7).toCharArray();
        char mode = middleDigits[5];

        char[] manufacturer;
        char[] item;

        if (mode == '0' || mode == '1' || mode == '2') {
            manufacturer = new char[] { middleDigits[0], middleDigits[1], middleDigits[5], '0', '0' };
            item = new char[] {'0', '0', middleDigits[2], middleDigits[3], middleDigits[4] };
        }
        else if (mode == '3') {
            manufacturer = new char[] { middleDigits[0], middleDigits[1], middleDigits[2], '0', '0' };
            item = new char[] { '0', '0', '0', middleDigits[3], middleDigits[4] };
        }
        else if (mode == '4') {
            manufacturer = new char[] { middleDigits[0], middleDigits[1], middleDigits[2], middleDigits[3], '0' };
            item = new char[] { '0', '0', '0', '0', middleDigits[4] };
        }
        else {
            manufacturer = new char[] { middleDigits[0], middleDigits[1], middleDigits[2], middleDigits[3], middleDigits[4] };
            // Example: "01234558" has mode '5', so manufacturer 12345 and item 00005 give
            // "01234500005", and appending check digit 8 gives "012345000058".
            item = new char[] { '0', '0', '0', '0', middleDigits[5] };
        }

        // 1st digit = 0, last digit = checkdigit
        char[] upcA = new char[12];
        upcA[0] = '0';
        System.arraycopy(manufacturer, 0, upcA, 1, 5);
        System.arraycopy(item, 0, upcA, 6, 5);
        upcA[11] = getCheckDigit(upcA, 0, 11);

        return new String(upcA);
    }

    private static String convertToUpcE(String upcA) {
        char middleDigits[];

        // Only codes with number system 0 can be compressed.
        if (upcA.length() != 12 || upcA.charAt(0) != '0') {
            return null;
        }
        char[] upcADigits = upcA.toCharArray();
        char lastDigit = upcADigits[11];

        if ((upcADigits[3] == '0' || upcADigits[3] == '1' || upcADigits[3] == '2')
                && upcADigits[4] == '0' && upcADigits[5] == '0' && upcADigits[6] == '0' && upcADigits[7] == '0') {

            middleDigits = new char[] { upcADigits[1], upcADigits[2], upcADigits[8], upcADigits[9], upcADigits[10], upcADigits[3] };
        }
        else if (upcADigits[4] == '0' && upcADigits[5] == '0'
                && upcADigits[6] == '0' && upcADigits[7] == '0' && upcADigits[8] == '0') {
            middleDigits = new char[] { upcADigits[1], upcADigits[2], upcADigits[3], upcADigits[9], upcADigits[10], '3' };
        }
        else if (upcADigits[5] == '0' && upcADigits[6] == '0' && upcADigits[7] == '0'
                && upcADigits[8] == '0' && upcADigits[9] == '0') {
            middleDigits = new char[] { upcADigits[1], upcADigits[2], upcADigits[3], upcADigits[4], upcADigits[10], '4' };
        }
        else {
            // This last pattern keeps five manufacturer digits and needs an item number of 5 to 9
            // held in the final digit; any other code has no UPC-E form.
            if (upcADigits[10] < '5' || upcADigits[6] != '0' || upcADigits[7] != '0'
                    || upcADigits[8] != '0' || upcADigits[9] != '0') {
                return null;
            }
            // Example: "012345000058" matches only this branch and yields "01234558", which
            // reverses the convertToUpcA example.
            middleDigits = new char[] { upcADigits[1], upcADigits[2], upcADigits[3], upcADigits[4], upcADigits[5], upcADigits[10] };
        }

        // first digit is 0, last digit is the check digit of the original string
        char[] upcE = new char[8];
        upcE[0] = '0';
        System.arraycopy(middleDigits, 0, upcE, 1, 6);
        // The UPC-A check digit is kept, so compressing and then expanding returns the same 12
        // digits.
        upcE[7] = lastDigit;
        return new String(upcE);
    }

    private static char getCheckDigit(char[] buffer, int start, int length) {
        int checkSum = 0;
        // digit flips between 1 and -1, so characters at even positions counted from 0 get weight
        // 3 and odd positions get weight 1.
        int digit = 1;

        for (int i = 0; i < length; i++) {
            if (digit == 1) {
                checkSum += (buffer[i] - '0') * 3;
            }
            else {
                checkSum += (buffer[i] - '0');
            }
            digit *= -1;
        }

        // Example: for "01234500005" the weighted sum is 42 and the remainder is 2, so the check
        // digit is 10 - 2 = 8; a remainder of 0 gives '0' rather than 10.
        checkSum %= 10;

        if (checkSum == 0) {
            return '0';
        }
        else {
            return (char) ('0' + (10 - checkSum));
        }
    }
}
