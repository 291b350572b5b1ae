/*
 * Two-state result of a footer item's show and hide list rules.
 */
package com.calbeza.footermodule

enum class FooterVisibility {
    VISIBLE, HIDDEN,
}
