/*
 * Parses raw HTTP request bytes into an HttpMessage that holds the URL, method, headers, content
 * type and cookies. parse reads the request line and checks the path against the configured domain
 * as a URL. It then reads header lines until the reader returns null, handling Content-type,
 * Cookie and Content-Length specially. The body is not read; parse returns the reader's remaining
 * count and the declared Content-Length with the message.
 */
package com.calbeza.gen6.net

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.hostWithScheme
import com.calbeza.gen6.reporting.log
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

class HttpMessage(var url: String, val httpMethod: String) {

    /**
     * Keyed by exact header name, so a repeated header keeps only its last value.
     */
    var headers = mutableMapOf<String, String>()
    /**
     * parse never sets this.
     */
    var body: ByteArray? = null
    var contentType:  HttpLoader.ContentType? = null
    var cookies = ""

    companion object Parser {

        /**
         * Splits at the first colon only, so "Host: a:80" gives ("Host", "a:80"); a line with no
         * colon throws HttpException.
         */
        private fun parseHeader(headerLine: String): Pair<String, String> {
            // find the first colon and no more
            val colonPos = headerLine.split(":", limit = 2)
            if (colonPos.size < 2) {
                //we've failed
                   println("headerLine $headerLine")
                throw HttpException("Failed To Parse Header Line")
            } else {
                val name = colonPos[0].trim()
                val value = colonPos[1].trim()
                return Pair(name, value)
            }
        }

        private fun parseRequestLine(line: String): Triple<String, String, String> {
            // split into 3 non whitespace tokens
            // e.g.   GET /index.html?thing=1 HTTP/1.1
            val split = line.split(" ")
            if(split.size!=3) {
                throw HttpException("Failed To Parse Request Line")
            }
            return Triple(split[0], split[1], split[2])
        }

        /**
         * A matched value loses its surrounding double quotes and is URL-decoded with charset; a
         * null or blank header returns null.
         */
        private fun findParameter(header: String?, name: String, charset: String = "UTF-8"): String? {
            if(header == null || header.isBlank()) {
                return null
            } else {
                header.split(' ').forEach { param ->
                    val parts = param.trim().split(' ', limit = 2)
                    if(parts.size == 2) {
                        if(parts[0] == name) {
                            var value = parts[1]
                            if(value.length >= 2 && value.startsWith('"') && value.endsWith('"')) {
                                value = value.subSequence(1, value.length-1).toString()
                            }
                            return URLDecoder.decode(value, charset)
                        }
                    }
                }
                return null
            }
        }


        fun parse(data: ByteArray): Triple<HttpMessage?, Int, Int> {
            val lineReader = ByteLineReader(data, data.size)
            // The cast throws when data holds no line at all; the protocol token is discarded.
            val (method, uri, _) = parseRequestLine(lineReader.readLine() as String)

            var url = uri

            try {
                // only checks whether the uri forms a valid URL
                URL(GlobalState.config.domain.hostWithScheme() + "/" + uri)
            } catch (e: MalformedURLException) {
                // If prefixing the configured domain does not give a valid URL, the whole uri is
                // percent-encoded instead, slashes included.
                url = URLEncoder.encode(uri,"UTF-8")
            }

            val message = HttpMessage(url, method)
            var contentLength = 0
            do {
                val line = lineReader.readLine() ?: break

                try {
                    var (key, value) = parseHeader(line)

                    // Case-sensitive substring match on the key; an unknown type falls back to
                    // TEXT_PLAIN.
                    if (key.indexOf("Content-type") > -1) {
                        message.contentType = HttpLoader.ContentType.lookup(value.trim()) ?: HttpLoader.ContentType.TEXT_PLAIN
                    } else {
                        if (key == "Cookie") {
                            message.cookies = findParameter(value, "") ?: ""
                        }
                    }

                    // restricted headers are not stored in the message
                    if(restrictedHeaders.indexOf(key) > -1) {
                        if (key == "Content-Length") {
                            // Leading whitespace is dropped; a missing or non-numeric value leaves
                            // 0.
                            contentLength = value.dropWhile { it.isWhitespace() }.toIntOrNull() ?: 0
                        }
                        // In a do-while, continue jumps to the always-true condition, so the next
                        // header line is read.
                        continue
                    }

                    message.headers[key] = value

                } catch (e: IOException) {
                    log("header parse error")
                }
            } while (true)

            return Triple(message, lineReader.remaining(), contentLength)
        }
    }
}
