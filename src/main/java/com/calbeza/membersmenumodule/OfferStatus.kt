/*
 * Names three offer states; declaration order gives them ordinals 0 to 2.
 */
package com.calbeza.membersmenumodule

enum class OfferStatus {
    inactive,
    active,
    completed;
}
