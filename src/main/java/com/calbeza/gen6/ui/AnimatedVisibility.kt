package com.calbeza.gen6.ui

/**
 * Default show and hide fades. alpha is only set when the implementer is a ComponentView;
 * otherwise the tween changes nothing.
 */
interface AnimatedVisibility {

    val visibilityMode: PopupManager.PopupPosition get() = PopupManager.PopupPosition.None

    // Fades a ComponentView in by tweening its alpha from 0 to 1
    val showAnimator: Tween get() = createTween(
        { (this as? ComponentView)?.alpha = it },
        { 0f },
        { 1f }
    )

    // Fades a ComponentView out by tweening its alpha from 1 to 0
    val hideAnimator: Tween get() = createTween(
        { (this as? ComponentView)?.alpha = it },
        { 1f },
        { 0f }
    )

    fun onReset() {}

    fun show() {}

    fun hide() {}

    /**
     * Closes the popup: PopupManager takes it off the screen.
     */
    fun dismiss() {
        PopupManager.removePopup(this)
    }

}
