package com.calbeza.gen6.util

import java.security.MessageDigest

/**
 * BinaryCache's default key transform: the SHA-256 of the key in lower-case hex, so any key (a
 * URL) gives a fixed-length file name.
 */
class CardStackDelegate : StringTransform {
    override fun transform(input: String): String =
        MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
