/*
 * Lets a header element receive a count string; OffersHeaderButton implements it.
 */
package com.calbeza.headermodule

interface CountDisplay {
    fun setCount(count: String?)
}
