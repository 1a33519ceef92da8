/*
 * Pins the exact outputs of StringUtils helpers: zero stripping, left padding, hex digests,
 * fixed-decimal formatting and two-digit appends. It also checks that NumberUtils.range includes
 * both of its ends.
 */
package com.solveren.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void stripLeadingZeroesKeepsTheRestOfTheString() {
        // Zeroes inside or at the end stay; only the leading run is removed.
        assertEquals("12340", StringUtils.stripLeadingZeroes("0012340"));
        assertEquals("120", StringUtils.stripLeadingZeroes("120"));
        assertEquals("", StringUtils.stripLeadingZeroes(""));
        // The barcode code pads these back to a fixed width.
        assertEquals("00000012", StringUtils.leftPad(StringUtils.stripLeadingZeroes("012"), 8, '0'));
    }

    @Test
    public void hashesAreZeroPaddedHex() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", StringUtils.computeSHA256("abc"));
        String sha512 = StringUtils.computeSHA512("password");
        // SHA-512 yields 64 bytes, so 128 hex characters; only the first 40 are pinned.
        assertEquals(128, sha512.length());
        assertEquals("b109f3bbbc244eb82441917ed06d618b9008dd09", sha512.substring(0, 40));
        // Every byte gives two digits, so 0 becomes "00" rather than "0".
        assertEquals("0001ff", StringUtils.convertByteArrayToString(new byte[] {0, 1, (byte) 0xff}));
    }

    @Test
    public void numbersWithDigitsAfterDecimal() {
        assertEquals("12.38", StringUtils.getNumberWithTwoDigitsAfterDecimal(12.384f));
        assertEquals("2.07", StringUtils.getNumberWithTwoDigitsAfterDecimal(2.07f));
        assertEquals("-3.5", StringUtils.getNumberWithOneDigitAfterDecimal(-3.5f));
        // -0.001 rounds to zero and prints without a minus sign.
        assertEquals("0.00", StringUtils.getNumberWithTwoDigitsAfterDecimal(-0.001f));
        StringBuilder sb = new StringBuilder();
        StringUtils.appendTwoDigitInt(sb, 7);
        StringUtils.appendTwoDigitInt(sb, 0);
        // Single digits get a leading zero, so 7 then 0 append "07" and then "00".
        assertEquals("0700", sb.toString());
        assertEquals(Arrays.asList(7, 8, 9), NumberUtils.range(7, 9));
    }
}
