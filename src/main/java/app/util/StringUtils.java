/*
 * Tests strings for content, treating null as empty.
 */
package app.util;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Unlike isNotEmpty, this treats a string of only spaces such as "  " as blank.
     */
    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }
}
