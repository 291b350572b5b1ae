package renronia

/**
 * Key identifying an attribute of a [StemData].
 */
interface AttributeKey {
    /**
     * Attribute lookup hash.
     */
    val hash: Int
}
