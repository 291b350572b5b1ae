/*
 * Gives access to the raw offers text that OffersTextDisplay formats; a null value makes refresh
 * do nothing.
 */
package com.calbeza.membersmenumodule

interface OffersTextHolder {

    var offersText: String?

}
