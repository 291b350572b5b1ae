/*
 * Singleton that turns changes in a root view's visible window frame into keyboard shown or hidden
 * calls on its registered KeyboardDelegates. Each updateKeyboardState call compares the visible
 * height with the tallest height seen so far. It treats a drop of more than a fifth as an open
 * keyboard and only afterwards raises that maximum.
 */
package com.calbeza.gen6.ui

import android.graphics.Rect
import android.view.View
import delegation.Delegable
import delegation.DelegateList

internal class KeyboardHeightNotifier private constructor() : Delegable<KeyboardDelegate> {
    private val delegates = DelegateList<KeyboardDelegate>()
    /**
     * Tallest visible frame height seen so far; it starts at 0, so the first update always reports
     * hidden.
     */
    private var maxHeight = 0
    private var keyboardOffset = 0

    override fun addDelegate(delegate: KeyboardDelegate) {
        delegates.addDelegate(delegate)
    }

    override fun removeDelegate(delegate: KeyboardDelegate) {
        delegates.removeDelegate(delegate)
    }

    override fun getDelegates(): ArrayList<KeyboardDelegate> = delegates.getDelegates()

    fun updateKeyboardState(rootView : View) {
        val r = Rect().apply(rootView.rootView::getWindowVisibleDisplayFrame)
        
        UiState.registerObserver {
            // Height covered by the keyboard, less the scaled bottom inset
            keyboardOffset = maxHeight - r.height() - (it.insetBottom * ComponentView.scale2).toInt()
        }

        // Example: a maxHeight of 2000 gives a threshold of 1600, so a 1200-pixel frame reports
        // shown, passing the keyboardOffset last set by the observer divided by scale2.
        if (r.height() < maxHeight - (maxHeight / 5)) {
            delegates.getDelegates().forEach { it.onKeyboardShown(keyboardOffset / ComponentView.scale2, true, 0.15f) }
        } else if (r.height() >= maxHeight - (maxHeight / 5)) {
            delegates.getDelegates().forEach { it.onKeyboardHidden(0.15f) }
        }

        if (r.height() > maxHeight) {
            maxHeight = r.height()
        }
    }

    companion object {
        private val instance = KeyboardHeightNotifier()
        val instanceAlt: KeyboardHeightNotifier
            get() = instance

        @JvmStatic
        fun getInstance(): KeyboardHeightNotifier = instance
    }
}
