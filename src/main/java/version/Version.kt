/*
 * Integer-list version with a stream reader and a LATEST constant.
 */
package version

import versioning.VersionBase
import java.io.DataInputStream
import java.io.InputStream

class Version(vararg numbers: Int) : VersionBase(*numbers) {

    object VersionReader {

        /**
         * readInt is big-endian; a count of zero or below gives an empty Version, and a short
         * stream throws EOFException.
         */
        fun read(stream: InputStream): Version {
            val dis = DataInputStream(stream)
            val length = dis.readInt()
            val numbers = (1..length).map { dis.readInt() }.toIntArray()
            return Version(*numbers)
        }
    }

    companion object {
        val LATEST = Version(1, 0, 7)

        init {
            Version()
        }
    }
}
