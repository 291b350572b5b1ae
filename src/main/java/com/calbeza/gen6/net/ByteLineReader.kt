/*
 * Splits the first length bytes of a buffer into UTF-8 lines, reading forward from a private
 * cursor that only advances. A line ends at a '\r', optionally followed by '\n'. A CRLF at the
 * cursor gives null, and an exhausted buffer gives "", so callers can tell a blank line from
 * having nothing left.
 */
package com.calbeza.gen6.net

import java.nio.charset.Charset

internal class ByteLineReader(val buffer: ByteArray, val length: Int) {
    private var position = 0
    fun remaining(): Int = length - position
    fun readLine(): String? {
        // A CRLF right at the cursor is consumed here and reported as null rather than as an empty
        // string.
        if (position + 1 < length && buffer[position] == '\r'.code.toByte() && buffer[position + 1] == '\n'.code.toByte()) {
            position += 2
            return null
        }
        var lineEnd = position
        var line = ""
        while (lineEnd < length) {
            // The lineEnd > position test stops a lone '\r' at the cursor from ending an empty
            // line, so that '\r' becomes part of the next line.
            if (buffer[lineEnd] == '\r'.code.toByte() && lineEnd > position) {
                line = buffer.copyOfRange(position, lineEnd).toString(Charset.forName("UTF-8"))
                lineEnd++
                if (lineEnd < length && buffer[lineEnd] == '\n'.code.toByte()) lineEnd++
                position = lineEnd
                break
            }
            ++lineEnd
        }
        // Remaining bytes without a line terminator
        if (line == "" && position < lineEnd) {
            line = buffer.copyOfRange(position, lineEnd).toString(Charset.forName("UTF-8"))
            position = lineEnd
        }
        return line
    }
}
