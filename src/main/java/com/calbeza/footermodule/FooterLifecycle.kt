package com.calbeza.footermodule

/**
 * Lifecycle hooks for footer items that react to being shown and hidden.
 *
 */
interface FooterLifecycle {
    /**
     * Called when the footer item is shown.
     */
    fun onShow()
    /**
     * Counterpart of onShow, called when the item is hidden.
     */
    fun onHide()
}
