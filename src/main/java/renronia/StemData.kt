package renronia

/**
 * Stem data in key-value pairs where the key identifies the attribute
 * and the value the content.
 */
interface StemData {

    /**
     * Topic associated with the [StemData].
     */
    val topic: String

    /**
     * Associated attributes.
     */
    val attributes: List<AttributeKey>

    /**
     * Returns the attribute value as a string, or null.
     *
     * @param attribute key of the value
     * @return associated string value or null
     */
    fun getString(attribute: AttributeKey): String?

    /**
     * Stores a new attribute string value.
     */
    fun putString(attribute: AttributeKey, value: String)

    /**
     * Returns the attribute value as bytes, or null.
     *
     * @param attribute key of the value
     * @return associated bytes value or null
     */
    fun getBytes(attribute: AttributeKey): ByteArray?

    /**
     * Stores a new attribute bytes value.
     */
    fun putBytes(attribute: AttributeKey, value: ByteArray?)
}
