package ui.material;

/**
 * A utility class for common and simple string operations.
 */
public final class StringBuilderUtils {
    /**
     * Takes two strings and concatenates them into a single string
     *
     * @param str1 The first string
     * @param str2 The second string
     * @return A new string
     */
    public static String concatTwo(String str1, String str2) {
        StringBuilder builder = new StringBuilder(str1);
        builder.append(str2);
        return builder.toString();
    }

    /**
     * Takes four strings and concatenates them into a single string
     *
     * @param str1 The first string
     * @param str2 The second string
     * @param str3 The third string
     * @param str4 The fourth string
     * @return A new string
     */
    public static String concatFour(String str1, String str2, String str3, String str4) {
        StringBuilder builder = new StringBuilder(str1);
        builder.append(str2).append(str3).append(str4);
        return builder.toString();
    }

    /**
     * Returns the given string followed by the contents of the StringBuilder
     *
     * @param sb         The StringBuilder whose contents are appended
     * @param substring  The string placed before the StringBuilder's contents
     * @return A new string
     */
    public static String prependBuilder(StringBuilder sb, String substring) {
        StringBuilder builder = new StringBuilder(substring);
        // The cast selects append(Object), so a null sb appends "null". A null substring throws.
        builder.append((Object) sb);
        return builder.toString();
    }

    /**
     * Takes four strings and adds them to a StringBuilder
     *
     * @param sb The StringBuilder to modify
     * @param buffer1 The first string to add
     * @param buffer2 The second string to add
     * @param buffer3 The third string to add
     * @param message The fourth string to add
     */
    public static void appendAllParts(StringBuilder sb, String buffer1, String buffer2, String buffer3, String message) {
        sb.append(buffer1);
        sb.append(buffer2);
        sb.append(buffer3);
        sb.append(message);
    }

    /**
     * Performs a simple combine hash calculation using an initial value, a multiplier, and a long hash value
     *
     * @param initialValue The starting value for the combine hash
     * @param multiplier The multiplier
     * @param hashValue The long hash value
     * @return The calculated combine hash integer
     */
    public static int combineHash(int initialValue, int multiplier, long hashValue) {
        return (Long.hashCode(hashValue) + initialValue) * multiplier;
    }
}
