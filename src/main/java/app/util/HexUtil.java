/*
 * Converts bytes to uppercase hexadecimal text, two digits per byte.
 */
package app.util;

/**
 * HexUtil
 */
public abstract class HexUtil {
    public static String toHexString(byte[] bytes) {
        String result = null;
        // Null or empty input gives null, not an empty string.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        final String formatString = "%02X";
        final int rejectValue = 0xFF;
        StringBuilder hexString = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and prints "FF"
            // instead of a negative value.
            int value = (int) aByte & rejectValue;

            String hex = String.format(formatString, value);
            hexString.append(hex);
        }
        result = hexString.toString();
        return result;
    }
}
