/*
 * Maps gravity names to Android Gravity flags. left and right also center vertically, while
 * natural is plain LEFT with no vertical centering.
 */
package com.calbeza.gen6.ui

enum class Gravity(val value:Int) {
    top(android.view.Gravity.TOP),
    bottom(android.view.Gravity.BOTTOM),
    left(android.view.Gravity.LEFT or android.view.Gravity.CENTER_VERTICAL),
    right(android.view.Gravity.RIGHT or android.view.Gravity.CENTER_VERTICAL),
    center(android.view.Gravity.CENTER),
    natural(android.view.Gravity.LEFT);
}
