package GalmeRio;

/**
 * A utility class for string operations
 */
public final class StringConcatHelper {
    /**
     * A zero third argument throws ArithmeticException.
     */
    public static int addModMul(int first, int second, int third, int fourth) {
        return (first + second) % third * fourth;
    }

    /**
     * Combines two strings into one
     *
     * @param str1 The first string to concatenate.
     * @param str2 The second string to concatenate.
     * @return A combined string.
     */
    public static String concatStrings(String str1, String str2) {
        // With + a null operand becomes "null", so concatStrings(null, "a") gives "nulla".
        return str1 + str2;
    }

    /**
     * Combines three strings into one.
     *
     * @param str1 The first string to concatenate.
     * @param str2 The second string to concatenate.
     * @param str3 The third string to concatenate.
     * @return A combined string.
     */
    public static String concatThreeStrings(String str1, String str2, String str3) {
        // Nulls never throw here; each one is rendered as "null".
        return str1 + str2 + str3;
    }
}
