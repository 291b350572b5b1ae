/*
 * Maps the current CardStackSettings.style to one of three transition instances that are created
 * once and shared by every caller.
 */
package transition

import com.calbeza.cardstack.CardStackSettings
import com.calbeza.cardstack.CardStackStyle

object TransitionProvider {
    private val slideTransition = SlideTransition()

    private val scaleSlideTransition = ScaleSlideTransition()

    private val fadeTransition = FadeTransition()

    fun getTransition(): ComponentTransition {
        // The style is read again on each call, so a change takes effect on the next lookup.
        // Because this when returns a value and has no else, it must cover every CardStackStyle,
        // so a new style needs a branch here.
        return when (CardStackSettings.style) {
            CardStackStyle.MATERIAL3 -> scaleSlideTransition
            CardStackStyle.DEFAULT -> slideTransition
            CardStackStyle.CROSSFADE -> fadeTransition
        }
    }

}
