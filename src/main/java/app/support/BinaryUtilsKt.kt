/*
 * Array helpers return new arrays with slots inserted or removed, getField extracts five-bit
 * fields, readMetadata walks a memory-mapped big-endian directory to a tagged record, and
 * createOptions builds JavaTypeAttributes from a query.
 */
package app.support

import filters.NameFilter
import app.types.attributes.JavaTypeAttributes
import java.io.IOException
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import queries.Query
import units.TableEntry

/**
 * Needs 0 <= i <= size. For example, size 4 and i 2 give a size-6 array with old slots 2 and 3
 * moved to 4 and 5, and a and b at 2 and 3.
 */
fun Array<Any?>.insertPair(i: Int, a: Any?, b: Any?) : Array<Any?>
{
    val newInsArr = arrayOfNulls<Any>(size+2)
    copyInto(newInsArr, endIndex = i)
    copyInto(newInsArr, destinationOffset = i+2, startIndex = i, endIndex = size)
    newInsArr[i+0] = a
    newInsArr[i+1] = b
    return newInsArr
}

/**
 * Drops slots i and i+1 and needs i+2 <= size, so size 5 with i 1 keeps old slots 0, 3 and 4.
 */
fun Array<Any?>.removePair(i: Int) : Array<Any?>
{
    val newInsArr = arrayOfNulls<Any>(size-2)
    copyInto(newInsArr, endIndex = i)
    copyInto(newInsArr, destinationOffset = i+0, startIndex = i+2, endIndex = size)
    return newInsArr
}

fun Array<Any?>.removeAt(i: Int) : Array<Any?>
{
    val newInsArr = arrayOfNulls<Any>(size-1)
    copyInto(newInsArr, endIndex = i)
    copyInto(newInsArr, destinationOffset = i, startIndex = i+1, endIndex = size)
    return newInsArr
}

/**
 * Infix calls group left to right, so this is (this shr i) and 31; for example, 0x3E0.getField(5)
 * is 31.
 */
fun Int.getField(i: Int) = this shr i and 0x1F

@Throws(IOException::class)
fun readMetadata(byteBuffer: MappedByteBuffer): TableEntry {
    val slice = byteBuffer.duplicate()
    slice.order(ByteOrder.BIG_ENDIAN)
    // Skips four header bytes and reads an unsigned record count, rejecting counts above 100. Each
    // record takes 16 bytes, of which only the tag and offset are kept.
    slice.position(slice.position() + 4)
    val s = slice.short.toInt() and 0xFFFF
    if (s > 100) {
        throw IOException("Cannot read metadata.")
    }
    slice.position(slice.position() + 6)
    var metaPosition = -1L
    for (with_i in 0 until s) {
        val tag = slice.int
        slice.position(slice.position() + 4)
        val offset = slice.int.toLong() and 0xFFFFFFFFL
        slice.position(slice.position() + 4)
        // 'meta' table tag
        if (1835365473 == tag) {
            metaPosition = offset.toLong()
            break
        }
    }
    if (metaPosition != -1L) {
        // This moves the position to metaPosition itself. The loop then reads 12-byte records, and
        // the second field of a matching record, added to metaPosition, gives the record start.
        slice.position(slice.position() + (metaPosition - slice.position()).toInt())
        slice.position(slice.position() + 12)
        val recordsCount = slice.int.toLong() and 0xFFFFFFFFL
        var recordStart = -1L
        for (with_j in 0 until recordsCount) {
            val dictTag = slice.int
            val size = slice.int.toLong() and 0xFFFFFFFFL
            slice.int
            // 'Emji' or 'emji' record tag
            if (1164798569 == dictTag || 1701669481 == dictTag) {
                recordStart = metaPosition + size
                break
            }
        }
        if (recordStart != -1L) {
            slice.position(recordStart.toInt())
            val entry = TableEntry()
            // From the record start onward, values are little-endian. The root offset is added to
            // the record start, and the int stored at that table position is subtracted from it to
            // find the 16-bit vtable size.
            slice.order(ByteOrder.LITTLE_ENDIAN)
            val rootOffset = slice.getInt(slice.position())
            val tablePosition = slice.position() + rootOffset
            entry.buffer = slice
            entry.position = tablePosition
            entry.vtableStart = tablePosition - slice.getInt(tablePosition)
            entry.vtableSize = entry.buffer.getShort(entry.vtableStart).toInt()
            return entry
        }
    }
    throw IOException("Cannot read metadata.")
}


fun Query.createOptions(
    forceRaw: Boolean = false,
    convertBoolean: Boolean = false,
    componentRepresentationFilter: NameFilter? = null
): JavaTypeAttributes {
    // A non-null filter becomes a one-element set, while null stays null.
    val componentRepresentationFilterSet : Set<NameFilter>? =
        if (componentRepresentationFilter == null) null
        else setOf(componentRepresentationFilter)

    return JavaTypeAttributes(
        this,
        convertBoolean = convertBoolean,
        forceRaw = forceRaw,
        nameFilters = componentRepresentationFilterSet
    )
}
