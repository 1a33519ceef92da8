/*
 * Converts UUIDs to and from a dashless 32-character uppercase hex form, a 16-byte big-endian
 * array, and "0x" or X'...' literal strings. All encoders build on toShortHex, and decoding goes
 * through uuidFromBytes.
 */
package com.solveren.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UuidUtils {
    public static String encodeToHexString(UUID uuid) {
        // For example, it gives "0x" followed by 32 uppercase hex digits.
        return "0x" + toShortHex(uuid);
    }

    public static byte[] encodeToByteArray(UUID uuid) {
        return hexStringToByteArray(toShortHex(uuid));
    }

    public static List<byte[]> encodeToByteArrays(List<UUID> uuids) {
        List<byte[]> encodedUuids = new ArrayList<>(uuids.size());
        for (UUID uuid : uuids) {
            encodedUuids.add(encodeToByteArray(uuid));
        }
        return encodedUuids;
    }

    public static byte[] nullSafeEncodeToByteArray(UUID uuid) {
        return uuid == null ? null : encodeToByteArray(uuid);
    }

    public static byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();
        // Expects an even-length string with no prefix, reading two hex characters into each byte.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    public static UUID uuidFromBytes(byte[] uuidBytes) {
        long mostSigBits = 0;
        long leastSigBits = 0;
        int SHIFT_8 = 8;
        // Bytes 0-7 become the most significant bits and bytes 8-15 the least, each shifted in
        // big-endian order, so the array needs at least 16 bytes.
        for (int i = 0; i < 8; i++) {
            mostSigBits <<= SHIFT_8;
            leastSigBits <<= SHIFT_8;
            mostSigBits |= uuidBytes[i] & 0xFF;
            leastSigBits |= uuidBytes[i + 8] & 0xFF;
        }
        return new UUID(mostSigBits, leastSigBits);
    }

    public static String encodeToSqliteString(UUID uuid) {
        // A SQLite blob literal, X'' around the 32 hex digits.
        return "X'" + toShortHex(uuid) + "'";
    }

    public static String toShortHex(UUID uuid) {
        // Drops the four dashes of the canonical form, leaving 32 characters.
        return uuid.toString().replaceAll("-", "").toUpperCase(StringUtils.SERVER_LOCALE);
    }

    public static String toShortHex(byte[] uuidBytes) {
        return toShortHex(uuidFromBytes(uuidBytes));
    }

    public static UUID fromShortHex(String hexString) {
        return uuidFromBytes(hexStringToByteArray(hexString));
    }

    /**
     * Tries the dashed canonical form first, then a plain 32-hex-digit form, and returns null when
     * neither parses.
     */
    public static UUID deserializeUuid(String candidate) {
        UUID value;
        if(StringUtils.isEmpty(candidate)) {
            value = null;
        } else {
            try {
                value = UUID.fromString(candidate);
            } catch (IllegalArgumentException e) {
                value = null;
            }
            if (value == null) {
                try {
                    // The regex guards the hex path, so strings of any other length or with
                    // non-hex characters become null rather than being decoded.
                    value = candidate.matches("[0-9a-fA-F]{32}") ? fromShortHex(candidate) : null;
                } catch (Exception e) {
                    value = null;
                }
            }
        }
        return value;
    }
}
