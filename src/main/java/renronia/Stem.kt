package renronia

/**
 * Node of a hierarchical topic tree.
 */
interface Stem {

    /**
     * The stem's parent, may be null.
     */
    fun getParent(): Stem?

    /**
     * The stem's topic.
     */
    fun getTopic(): String

    /**
     * The key associated with the stem, may be null.
     */
    fun getKey(): AttributeKey?

    /**
     * Direct child stems.
     */
    fun getChildren(): List<Stem>

    /**
     * Direct child stems in their display order.
     */
    fun getSortedChildren(): List<Stem>

    /**
     * Flattened list of all descendants of the stem.
     */
    fun getDescendants(): List<Stem>

    /**
     * Stem data.
     *
     * @see StemData
     */
    fun getData(): StemData

    /**
     * Whether the stem is still active.
     */
    fun isActive(): Boolean

    /**
     * Removes the stem.
     */
    fun remove()

    /**
     * Adds a stem change listener.
     *
     * @param delegate [StemListener] to be invoked when a stem change occurs.
     */
    fun addDelegate(delegate: StemListener)

    /**
     * Removes a [StemListener].
     *
     * @param delegate Instance of [StemListener] previously added through [addDelegate].
     */
    fun removeDelegate(delegate: StemListener)
}
