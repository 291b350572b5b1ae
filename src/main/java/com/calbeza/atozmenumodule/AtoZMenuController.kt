package com.calbeza.atozmenumodule

/**
 * Follows the row of the A to Z menu that was tapped last. A tapped row's navigation may wait on
 * an authorizer; while it waits, awaitingNavigation is set, and a refused navigation is then
 * cancelled by the row.
 */
object AtoZMenuController {

    var awaitingNavigation = false

    /**
     * The menu's open state, shared by the rows, the menu and the sports card: a row tapped while
     * active marks the menu open, a row tapped while inactive marks it closed by the user, and a
     * pinned menu sends no open event.
     */
    var atoZMenuOpen = false
    var atoZMenuPinned = false
    var atoZMenuClosedByUser = false

    var selectedItem: AtoZClassificationItem? = null
        private set

    fun select(item: AtoZClassificationItem) {
        selectedItem = item
        awaitingNavigation = true
    }
}
