package comparators

/**
 * Null-safe comparison for comparable values.
 * Null is treated as less than any non-null value.
 * This matches Java's Comparator.nullsFirst() behavior.
 */
object NullSafeComparator {
    /**
     * Compare two nullable comparable values, treating null as less than non-null.
     *
     * @param a First value (may be null)
     * @param b Second value (may be null)
     * @return negative if a < b, zero if a == b, positive if a > b
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Comparable<*>> compareNullSafe(a: T?, b: T?): Int {
        return when {
            // Identity check first makes two nulls compare equal, so each null branch below sees
            // exactly one null.
            a === b -> 0
            a == null -> -1
            b == null -> 1
            else -> (a as Comparable<Any>).compareTo(b)
        }
    }
}
