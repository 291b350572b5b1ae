package geodata

import com.google.flatbuffers.Struct
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

/*
 * The offline geocoder's country borders (res/raw/locations), a FlatBuffers file:
 *   struct Point { latitude: float; longitude: float; }
 *   table PolyCollection { points: [Point]; }
 *   table Country { name: string; points: [Point]; polygons: [PolyCollection]; }
 *   root_type CountryCollection { countries: [Country]; }
 * A country with polygons is tested polygon by polygon, else through its own points.
 */

/** One border point. */
class Point : Struct() {
    internal fun at(position: Int, buffer: ByteBuffer): Point = apply { __reset(position, buffer) }
    fun getLatitude(): Float = bb.getFloat(bb_pos)
    fun getLongitude(): Float = bb.getFloat(bb_pos + 4)
}

/** The points of one polygon (an island, an exclave...). */
class PolyCollection : Table() {
    internal fun at(position: Int, buffer: ByteBuffer): PolyCollection = apply { __reset(position, buffer) }
    fun getCount(): Int = __offset(4).let { if (it != 0) __vector_len(it) else 0 }
    fun pointAt(i: Int): Point? = __offset(4).let { if (it != 0) Point().at(__vector(it) + i * 8, bb) else null }
}

/** A country: its code as name, and its border as points or polygons. */
class Country : Table() {
    internal fun at(position: Int, buffer: ByteBuffer): Country = apply { __reset(position, buffer) }
    val name: String? get() = __offset(4).let { if (it != 0) __string(it + bb_pos) else null }
    fun pointCount(): Int = __offset(6).let { if (it != 0) __vector_len(it) else 0 }
    fun point(i: Int): Point? = __offset(6).let { if (it != 0) Point().at(__vector(it) + i * 8, bb) else null }
    fun polygonCount(): Int = __offset(8).let { if (it != 0) __vector_len(it) else 0 }
    fun polygon(j: Int): PolyCollection? =
        __offset(8).let { if (it != 0) PolyCollection().at(__indirect(__vector(it) + j * 4), bb) else null }
}

/** The file's root: every country. */
class CountryCollection : Table() {
    fun getCountryCount(): Int = __offset(4).let { if (it != 0) __vector_len(it) else 0 }
    fun countryAt(i: Int): Country? =
        __offset(4).let { if (it != 0 && i < __vector_len(it)) Country().at(__indirect(__vector(it) + i * 4), bb) else null }

    companion object {
        fun parse(buffer: ByteBuffer): CountryCollection {
            buffer.order(ByteOrder.LITTLE_ENDIAN)
            return CountryCollection().apply { __reset(buffer.getInt(buffer.position()) + buffer.position(), buffer) }
        }
    }
}
