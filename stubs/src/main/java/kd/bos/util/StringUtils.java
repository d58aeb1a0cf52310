// Stand-in for the host platform: string checks.
package kd.bos.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Digits only, at least one. */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }
}
