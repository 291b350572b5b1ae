/*
 * Slide transition that moves every component to x and also shrinks and dims the snapshot as ratio
 * nears zero.
 */
package transition

import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.Easing
import kotlin.math.abs

class ScaleSlideTransition : ComponentTransition {
    companion object {
        private const val scaleFactor = 0.95f
        private const val slideFraction = 0.3f
    }
    
    override fun getDuration() = slideFraction
    
    override fun getEasing() = Easing.easeInOutFunction
    
    override fun applyTransition(component: ComponentView, x: Float, ratio: Float,
        isSnapshot: Boolean
    ) {
        val progress = 1.0f - abs(ratio)
        
        when {
            isSnapshot -> {
                component.x = x
                // At ratio 0, progress is 1, giving scale 0.95 and alpha 0.5; at ratio 0.5 or -0.5
                // they are 0.975 and 0.75; at ratio 1 or -1 both are 1.
                val scale = 1f - (0.05f * progress)
                component.scaleX = scale
                component.scaleY = scale
                component.alpha = 1f - (0.5f * progress)
            }
            else -> component.x = x
        }
    }

    override fun isInteractive() = true

    /**
     * Restores all four properties that applyTransition can change, so a reused component shows no
     * leftover shrink or dimming.
     */
    override fun reset(component: ComponentView) {
        component.x = 0f
        component.scaleX = 1f
        component.scaleY = 1f
        component.alpha = 1f
    }

}
