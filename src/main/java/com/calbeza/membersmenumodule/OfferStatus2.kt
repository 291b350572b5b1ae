/*
 * Offer states, each carrying a string code from "-2" to "5".
 */
package com.calbeza.membersmenumodule

enum class OfferStatus2(val value: String) {
    Unused("-2"),
    Unavailable("-1"),
    BeforePlacing("1"),
    Qualified("2"),
    Available("3"),
    Redeemed("4"),
    Expired("5"),
}
