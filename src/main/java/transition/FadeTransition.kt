/*
 * Crossfade transition that keeps every component at x zero, ignoring the supplied x, and changes
 * only the snapshot's alpha.
 */
package transition

import com.calbeza.gen6.ui.ComponentView
import com.calbeza.gen6.ui.defaultEase
import kotlin.math.abs

class FadeTransition : ComponentTransition {
    companion object {
        private const val fadeThreshold = 0.25f
    }
    
    /**
     * The duration reuses the fadeThreshold constant, 0.25.
     */
    override fun getDuration() = fadeThreshold
    
    override fun getEasing() = defaultEase
    
    override fun applyTransition(component: ComponentView, x: Float, ratio: Float,
        isSnapshot: Boolean
    ) {       
        // At ratio 0, progress is 1 and the snapshot's alpha is 0; at ratio 0.5 or -0.5 alpha is
        // 0.5; at ratio 1 or -1 alpha is 1.
        val progress = 1.0f - abs(ratio)
        
        when {
            isSnapshot -> {
                component.x = 0f
                component.alpha = 1f - progress
            }
            else -> component.x = 0f
        }
    }

    override fun isInteractive() = false
    
    override fun reset(component: ComponentView) {
        component.x = 0f
        component.alpha = 1f
    }
}
