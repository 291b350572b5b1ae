/*
 * Lays out four PasscodeIconView dots in a row centered in a 38-high view, with an 11-size red
 * label placed below them at y = 24. fillDot and resetDot switch the skin of one dot by index.
 * decrementAttempts lowers the counter, has the label call unsubscribe with the key that matches
 * the count, puts every dot back on the selected skin and asks for a new layout. The dots exist
 * only after onFirstAttach, so index calls made before it fail.
 */
package com.calbeza.loginmodule

import android.content.Context
import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.FontCache
import com.calbeza.gen6.ui.Gravity
import com.calbeza.gen6.ui.SimpleView
import com.calbeza.gen6.ui.TextStyle
import com.calbeza.gen6.util.ModuleId
import app.theme.ThemePresets

/**
 * Row of passcode indicator dots and a remaining-attempts label.
 */
class PasscodeAttemptsView(context: Context) : ComponentView(context) {

    // Attempt counter label shown below the dots
    private val attemptsLabel = SimpleView(context).apply {
        autosizeToTextHeight = true
        autosizeToTextWidth = true
        textFormat = (TextStyle(
            FontCache.getSized(11f),
            ThemePresets.PresetRed1,
            Gravity.center,
        ))
    }

    /**
     * Starts at 3 and only decrements. Nothing here stops it from going below zero.
     */
    private var attemptsLeft = 3
    private val dots = mutableListOf<PasscodeIconView>()

    override fun onFirstAttach() {
        setHeight(38f)

        // Create the four passcode indicator dots
        repeat(4) {
            val icon = PasscodeIconView(context).apply {
                useSelectedSkin()
            }
            addChild(icon)
            dots += icon
        }

        addChild(attemptsLabel)
    }

    override fun onChildrenUpdate() {
        // Position dots as a row
        var currentX = width * 0.5f - 37f
        dots.forEach { dot ->
            dot.setX(currentX)
            dot.setY(0f)
            currentX += 22f
        }

        attemptsLabel.setX(width * 0.5f - attemptsLabel.width * 0.5f)
        attemptsLabel.setY(24f)
    }

    fun fillDot(index: Int) {
        // Valid indices are 0 to 3, and any other index makes get throw IndexOutOfBoundsException.
        dots.get(index).useSelectedSkin()
    }

    fun decrementAttempts() {
        attemptsLeft--
        val id = if (attemptsLeft == 2) TWO_ATTEMPTS_KEY else ONE_ATTEMPT_KEY
        attemptsLabel.unsubscribe(id, ModuleId.LoginModule)
        dots.forEach { it.useSelectedSkin() }
        // The label sizes itself to its text width, so a layout pass is needed to center it again.
        requestChildUpdate()
    }

    fun resetDot(index: Int) {
        dots.get(index).useUnselectedSkin()
    }

    companion object {
        private const val ONE_ATTEMPT_KEY  = "oneattemptremaining"
        private const val TWO_ATTEMPTS_KEY = "twoattemptsremaining"
    }
}
