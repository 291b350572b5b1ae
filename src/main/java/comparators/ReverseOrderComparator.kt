package comparators

/**
 * Reverse order comparator.
 * Equivalent to Java's Comparator.reverseOrder().
 */
object ReverseOrderComparator : java.util.Comparator<Comparable<Any>> {
    
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        // Swapping operands inverts the order without negating, so an Int.MIN_VALUE result cannot
        // overflow.
        return b.compareTo(a)
    }
    
    /**
     * Get the reverse of this comparator (back to natural order).
     */
    override fun reversed(): java.util.Comparator<Comparable<Any>> {
        return NaturalOrderComparator
    }
}
