/*
 * Supplies density and font scale, and converts between Sp-packed text units and pixel values
 * through the held ScaleConverter. toTextUnit packs the converter's output under the Sp type tag,
 * toPx accepts only values carrying that tag and applies the reverse conversion, and equality,
 * hashing and toString cover all three properties.
 */
package app.density

import app.scaling.ScaleConverter

class DensityWithConverter(
    override val density: Float,
    override val fontScale: Float,
    val converter: ScaleConverter
) : DensityProvider {
    // 4294967296L is the packed Sp unit type
    override fun toTextUnit(f: Float): Long = UnitPacking.pack(4294967296L, converter.convert(f))

    override fun toPx(j: Long): Float {
        // Throws IllegalStateException for any packed type other than Sp.
        check(UnitTypes.same(PackedUnit.unpackType(j), 4294967296L)) { "Only Sp can convert to Px" }
        return converter.convertBack(PackedUnit.unpackValue(j))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DensityWithConverter) return false

        if (density.compareTo(other.density) != 0) return false
        if (fontScale.compareTo(other.fontScale) != 0) return false
        if (converter != other.converter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = density.hashCode()
        result = 31 * result + fontScale.hashCode()
        result = 31 * result + converter.hashCode()
        return result
    }

    override fun toString(): String =
        "DensityWithConverter(density=$density, fontScale=$fontScale, converter=$converter)"
}
