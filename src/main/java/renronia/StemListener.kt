package renronia

/**
 * Callbacks invoked whenever a [Stem] updates, inserts, or removes a child.
 */
interface StemListener {

    /**
     * Invoked whenever a [Stem] updates with some content.
     *
     * @param stem       The updated [Stem].
     * @param updateData The update's [StemData].
     *
     * @see Stem.data
     */
    fun onUpdated(stem: Stem, updateData: StemData)

    /**
     * Invoked when a child is inserted into a [Stem].
     *
     * @param stem       The [Stem] the child was inserted into.
     * @param insertStem The inserted stem.
     */
    fun onInserted(stem: Stem, insertStem: Stem)

    /**
     * Invoked when a child is removed from a [Stem].
     *
     * @param stem the [Stem] the child was removed from.
     */
    fun onRemoved(stem: Stem)

}
