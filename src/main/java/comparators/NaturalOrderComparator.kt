package comparators

/**
 * Natural order comparator for comparable values.
 * Equivalent to Java's Comparator using compareTo.
 */
object NaturalOrderComparator : java.util.Comparator<Comparable<Any>> {
    
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }
    
    /**
     * Get the reverse of this comparator.
     */
    override fun reversed(): java.util.Comparator<Comparable<Any>> {
        // Returns the shared reverse singleton, whose reversed() returns this object again.
        return ReverseOrderComparator
    }
}
