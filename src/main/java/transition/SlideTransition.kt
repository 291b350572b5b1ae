/*
 * Plain slide transition: applyTransition only sets x from its argument, ignoring ratio and the
 * snapshot flag, and reset puts x back to zero.
 */
package transition

import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing

class SlideTransition : ComponentTransition {

    override fun getDuration() = 0.35f

    override fun getEasing() = Easing.easeInOutFunction

    override fun applyTransition(component: ComponentView, x: Float, ratio: Float,
        isSnapshot: Boolean
    ) {
        component.x = x
    }
    
    override fun reset(component: ComponentView) {
        component.x = 0f
    }
    
    override fun isInteractive() = true
}
