/*
 * Contract for objects exposing a mutable list of message strings and an id.
 */
package com.calbeza.formlib

interface MessageHolder {
    var messages: List<String>
    var id: String
}
