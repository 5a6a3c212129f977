package app.net.socket.util;

import java.io.UnsupportedEncodingException;

/**
 * Conversions between strings and their byte data.
 */
public class ByteStrings {
    public final ByteStrings self = this;

    /**
     * UTF-8 is always supported by Java, so with this name only null input gives null.
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Decodes a string from the specified byte data.
     *
     * @param data              The byte data.
     * @param canonicalCharsets The canonical charsets.
     * @return The string.
     */
    public static String decode(byte[] data, String canonicalCharsets) {
        // Null data, or a charset name the platform does not support, gives null instead of an
        // exception; the stack trace is printed.
        if (null != data) {
            try {
                return new String(data, canonicalCharsets);
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Encodes the string into its byte representation.
     *
     * @param value             The string.
     * @param canonicalCharsets The canonical charsets.
     * @return The byte data.
     */
    public static byte[] encode(String value, String canonicalCharsets) {
        // Same rules as decode: null value or unsupported charset gives null.
        if (null != value) {
            try {
                return value.getBytes(canonicalCharsets);
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }
        }
        return null;
    }
}
