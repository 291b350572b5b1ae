/*
 * Gives each push-message field its position among a record's delimited fields.
 */
package com.calbeza.pushmessagemodule

enum class MessageField(val index: Int) {
    id(0),
    action(1),
    impactId(2),
    type(3),
    subject(4),
    expiryTime(5),
    numTemplates(6)
}
