/*
 * Enumerates the protocol message kinds with their byte codes, and the companion table resolves a
 * received byte back to its type.
 */
package com.calbeza.gen6.net

import com.calbeza.gen6.util.LookupTable

enum class MessageType(val code: Byte) {
    CLIENT_CONNECT(0),
    CLIENT_POLL(1),
    CLIENT_SEND(2),
    CLIENT_CONNECT_FAST(3),
    INITIAL_TOPIC_LOAD(20),
    DELTA(21),
    CLIENT_SUBSCRIBE(22),
    CLIENT_UNSUBSCRIBE(23),
    /**
     * Declaration order does not follow code order, so match on code and not on ordinal.
     */
    CLIENT_SWAP_SUBSCRIPTIONS(26),
    SERVER_PING(24),
    CLIENT_PING(25),
    CLIENT_ABORT(28),
    CLIENT_CLOSE(29),
    ACK_ITL(30),
    ACL_DELTA(31),
    ACK_RESPONSE(32);

    // Looks up a message type by its network value
    companion object : LookupTable<Byte, MessageType>(values().associateBy { it.code })
}
