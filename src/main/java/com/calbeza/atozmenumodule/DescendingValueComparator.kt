package com.calbeza.atozmenumodule

/** Orders classifications by count, highest first. */
class DescendingValueComparator<T> : Comparator<PopularClassification> {

    override fun compare(a: PopularClassification, b: PopularClassification): Int {
        // Arguments are swapped so higher counts sort first; equal counts compare as 0.
        return compareValues(b.count, a.count)
    }
}
