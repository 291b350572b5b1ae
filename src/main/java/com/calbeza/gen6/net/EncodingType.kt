/*
 * Assigns a byte code to each payload encoding: none, encrypted, compressed or base64.
 */
package com.calbeza.gen6.net

enum class EncodingType(val code: Byte)
{
    NONE_ENCODING(0),
    ENCRYPTED_ENCODING(17),
    COMPRESSED_ENCODING(18),
    BASE64_ENCODING(19);
}
