/*
 * Gives each message, record, field and handshake delimiter its byte code.
 */
package com.calbeza.gen6.net

enum class Delimiter(val code: Byte)
{
    RECORD_DELIM(1),
    FIELD_DELIM(2),
    HANDSHAKE_MESSAGE_DELIM(3),
    MESSAGE_DELIM(8);
}
