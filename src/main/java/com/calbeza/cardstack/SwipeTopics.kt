/*
 * Holds three nullable, mutable topic strings: left, current and right.
 */
package com.calbeza.cardstack

data class SwipeTopics(
    var left: String?,
    var current: String?,
    var right: String?)
