/*
 * Mutable state for one popup: its animated component, priority, root view, dim flag, transition
 * time (0.2 by default), completion callback, and hidden and reload flags.
 */
package com.calbeza.gen6.ui

class PopupState(
    var popupComponent: AnimatedVisibility,
    var popupPriority: Priority,
    var darkWash: Boolean = false,
    var transitionTime: Float = 0.2f,
    var root: ComponentView,
    var transitionComplete: (() -> Unit)? = null,
    var isHidden: Boolean = false,
    var requiresReload: Boolean = false
)
