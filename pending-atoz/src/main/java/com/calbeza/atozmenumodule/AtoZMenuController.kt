package com.calbeza.atozmenumodule

/**
 * Follows the row of the A to Z menu that was tapped last. A tapped row's navigation may wait on
 * an authorizer; while it waits, awaitingNavigation is set, and a refused navigation is then
 * cancelled by the row.
 */
object AtoZMenuController {

    var awaitingNavigation = false

    var selectedItem: AtoZClassificationItem? = null
        private set

    fun select(item: AtoZClassificationItem) {
        selectedItem = item
        awaitingNavigation = true
    }
}
