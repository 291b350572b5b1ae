/*
 * Declares a mutable, nullable offer text order that implementers must hold.
 */
package com.calbeza.membersmenumodule

interface OfferTextOrderHolder {
    var offerTextOrder: Int?
}
