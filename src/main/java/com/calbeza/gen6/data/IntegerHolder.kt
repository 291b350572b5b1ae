/*
 * Mutable box for an optional Int, null until a value is assigned.
 */
package com.calbeza.gen6.data

class IntegerHolder {
    var value: Int? = null
}
