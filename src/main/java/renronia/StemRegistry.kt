package renronia

/**
 * Registry of [Stem] references by topic.
 */
interface StemRegistry {
    /**
     * Adds a new reference to the registry.
     *
     * @param stem        Stem to hold a reference of.
     * @param optionalKey Optional key for the reference.
     */
    fun addReference(stem: Stem, optionalKey: AttributeKey? = null)

    /**
     * Locates a reference to a [Stem] stored within the registry.
     *
     * @param topic The topic of the [Stem].
     * @return The related [Stem] or null.
     */
    fun findStem(topic: String): Stem?

    /**
     * Removes the [Stem] with the given topic from the registry.
     */
    fun removeStem(topic: String)
}
