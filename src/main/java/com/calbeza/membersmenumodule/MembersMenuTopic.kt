/*
 * Lists four topics, each with the fixed string that identifies it.
 */
package com.calbeza.membersmenumodule

enum class MembersMenuTopic(val topicValue: String) {
    TOPIC("#MEMENTOP#"),
    HEADER("#MEMHEADER#"),
    OFFERSTOPIC("#OFFERS#"),
    INPLAYOFFERSTOPIC("#IPOFFERS#")
}
