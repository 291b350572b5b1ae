/*
 * Holds one parsed push message; every property is nullable and mutable so that a parser can fill
 * them one field at a time.
 */
package com.calbeza.pushmessagemodule

data class PushMessage(
    var messageId: String? = null,
    var action: MessageAction? = null,
    var impactId: String? = null,
    var messageType: String? = null,
    var subject: String? = null,
    var expiryTime: String? = null,
    var template: String? = null
) {
    /**
     * Prints as Message(...) rather than PushMessage(...) and lists all seven properties in
     * declaration order.
     */
    override fun toString(): String {
        return "Message(" +
                "messageId=$messageId, " +
                "action=$action, " +
                "impactId=$impactId, " +
                "messageType=$messageType, " +
                "subject=$subject, " +
                "expiryTime=$expiryTime, " +
                "template=$template" +
                ")"
    }
}
