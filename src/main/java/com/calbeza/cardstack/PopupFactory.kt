package com.calbeza.cardstack

import com.calbeza.gen6.ui.AnimatedVisibility

/**
 * Creates popup components.
 */
interface PopupFactory {
    /**
     * Creates the popup for [path].
     *
     * @param path Identifies which popup to create
     * @param popupAcceptedCallback Called when the popup is accepted
     * @return The created popup component
     */
    fun createPopup(path: String, popupAcceptedCallback: () -> Unit): AnimatedVisibility
}
