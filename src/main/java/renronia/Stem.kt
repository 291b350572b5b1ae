package renronia

/**
 * Node of a hierarchical topic tree.
 */
interface Stem {

    /**
     * The stem's parent, may be null.
     */
    val parent: Stem?

    /**
     * The stem's topic.
     */
    val topic: String

    /**
     * The key associated with the stem, may be null.
     */
    val key: AttributeKey?

    /**
     * Direct child stems.
     */
    val children: List<Stem>

    /**
     * Flattened list of all descendants of the stem.
     */
    val descendants: List<Stem>

    /**
     * Stem data.
     *
     * @see StemData
     */
    val data: StemData

    /**
     * Whether the stem is still active.
     */
    val isActive: Boolean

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
