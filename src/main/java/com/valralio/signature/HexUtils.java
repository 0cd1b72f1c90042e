/*
 * Converts between hex strings and byte arrays. Output uses lowercase digits, two per byte.
 */
package com.valralio.signature;

/**
 * Utility for HexString.
 */

public class HexUtils {

    public static byte[] convertBytes(String hexString) {
        return convertBytes(hexString, 0);
    }

    /**
     * Reads pairs of characters from start, so an odd trailing character is ignored, e.g. "1af"
     * gives one byte. With nothing to read it returns null, not an empty array.
     */
    public static byte[] convertBytes(String hexString, int start) {
        int byteLength = (hexString.length() - start) / 2;
        if (byteLength <= 0) return null;
        byte[] bytes = new byte[byteLength];
        for (int i = 0; i < byteLength; i++) {
            int beginIndex = i * 2 + start;
            // The first digit of each pair is the high nibble, e.g. "1a" gives (1 << 4) + 10 = 26.
            int high = Character.digit(hexString.charAt(beginIndex), 16) << 4;
            bytes[i] = (byte) (Character.digit(hexString.charAt(beginIndex + 1), 16) + high);
        }
        return bytes;
    }

    /**
     * Null input gives null; an empty array gives "".
     */
    public static String toHexString(byte bytes[]) {
        if (bytes == null) {
            return null;
        }
        StringBuilder hexString = new StringBuilder(bytes.length * 2);
        char map[] = "0123456789abcdef".toCharArray();
        for (byte v : bytes) {
            // Masking strips the sign of a byte, e.g. -1 (0xff) gives 15 and 15, written "ff".
            hexString.append(map[((v & 0xF0) >> 4)]).append(map[(v & 0x0F)]);
        }
        return hexString.toString();
    }
}
