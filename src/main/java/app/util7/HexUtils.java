package app.util7;

/**
 * Hex text of byte arrays, two lower-case digits a byte.
 */
public final class HexUtils {
    public static final char[] hexDigits = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = hexDigits[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = hexDigits[bytes[i] & 0xF];
        }
        return new String(chars);
    }
}
