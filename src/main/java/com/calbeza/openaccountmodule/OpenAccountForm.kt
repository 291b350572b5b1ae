/*
 * Keeps this form sized to the size UiState reports and, on refresh, builds a tween that slides
 * the shared OpenAccountView2 scroller to this form's page.
 */
package com.calbeza.openaccountmodule

import android.content.Context
import com.calbeza.formlib.Form
import com.calbeza.gen6.ui.Easing
import com.calbeza.gen6.ui.Tween
import com.calbeza.gen6.ui.UiState
import com.calbeza.gen6.ui.tween

class OpenAccountForm(context: Context) : Form(context) {

    /**
     * Holds the latest tween built in launchFormUpdate; it stays null until the first size
     * callback there.
     */
    var anim: Tween? = null

    override fun onFirstAttach() {
        initializeView()
        UiState.registerObserver(this) { size ->
            width = size.width
            height = size.height
        }
    }

    fun refresh() = launchFormUpdate()

    // Scrolls the container from its current offset to this form's position.
    private fun launchFormUpdate() {
        UiState.registerObserver { size ->
            anim?.start()

            // Pages sit one width apart, so a width of 400 and a formIndex of 2 give a target
            // offset of 800.
            val target = size.width * OpenAccountView2.formIndex
            val current = OpenAccountView2.instance?.scroller?.contentOffset?.x ?: 0.0f
            val animation = tween(
                { offset -> OpenAccountView2.instance?.scroller?.contentOffset?.x = offset },
                current,
                target,
                0.3f,
                Easing.easeInFunction
            )
            // Clears the form's processing flag once the scroll finishes.
            animation.onComplete { setFormProcessing(false) }
            anim = animation
        }
    }
}
