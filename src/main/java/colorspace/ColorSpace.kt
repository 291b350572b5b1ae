/*
 * Base for color spaces that have a name, model bits and an id. Subclasses supply conversions to
 * and from XYZ and per-component ranges, and the open helpers build on them. toPackedLong and
 * thirdComponent both run fromXyz on three components. convertTo runs toXyz and hands the result
 * to pack for a destination space. Equality compares id, name and bits, with bits checked through
 * ColorModel.equals.
 */
package colorspace

abstract class ColorSpace(
    val name: String,
    val bits: Long,
    val id: Int
) {

    init {
        require(name.isNotEmpty()) { "The name of a color space cannot be null and must contain at least 1 character" }
        // Both ends are inclusive, so -1 and 63 pass and 64 throws.
        require(id in -1..63) { "The id must be between -1 and 63" }
    }

    open val isSrgb: Boolean
        get() = false

    open fun toPackedLong(x: Float, y: Float, z: Float): Long {
        val xyz = fromXyz(floatArrayOf(x, y, z))
        // The first result goes in the upper 32 bits and the second in the lower 32. The mask
        // stops sign extension: -1.0f has bits 0xBF800000, which would widen to 0xFFFFFFFFBF800000
        // without it.
        return xyz[0].toRawBits().toLong() shl 32 or (xyz[1].toRawBits().toLong() and 0xffffffffL)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as ColorSpace
        if (id != other.id) return false
        if (name != other.name) return false
        return ColorModel.equals(bits, other.bits)
    }

    open fun thirdComponent(x: Float, y: Float, z: Float): Float {
        return fromXyz(floatArrayOf(x, y, z))[2]
    }

    open fun convertTo(c0: Float, c1: Float, c2: Float, alpha: Float, destSpace: ColorSpace): Long {
        // array length comes from the upper 32 bits of the model bits
        val values = FloatArray((bits shr 32).toInt())
        // The upper bits must give at least three slots, or these writes throw; any further slots
        // stay 0.
        values[0] = c0
        values[1] = c1
        values[2] = c2
        val xyz = toXyz(values)
        return pack(xyz[0], xyz[1], xyz[2], alpha, destSpace)
    }

    override fun hashCode(): Int {
        return (name.hashCode() * 31 + bits.hashCode()) * 31 + id
    }

    final override fun toString(): String {
        val sb = StringBuilder()
        sb.append(name)
        sb.append(" (id=")
        sb.append(id)
        sb.append(", model=")
        sb.append(ColorModel.toString(bits))
        sb.append(')')
        return sb.toString()
    }

    abstract fun toXyz(buf: FloatArray): FloatArray
    abstract fun getMinValue(i: Int): Float
    abstract fun getMaxValue(i: Int): Float
    abstract fun fromXyz(buf: FloatArray): FloatArray
}
