package com.calbeza.footermodule

/**
 * Implemented by footer items that can be refreshed.
 */
interface Refreshable {
    /**
     * Takes no input and returns nothing. Implementations define what a refresh does.
     */
    fun refresh()
}
