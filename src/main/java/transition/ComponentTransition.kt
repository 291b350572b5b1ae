package transition

import com.calbeza.gen6.ui.ComponentView

/**
 * Transition animation applied to a component.
 */
interface ComponentTransition {
    /**
     * Applies the transition to a component.
     *
     * @param component The component to animate
     * @param x Horizontal position for the component
     * @param ratio Transition ratio; its absolute value drives the visual effect
     * @param isSnapshot True when the component is the snapshot being transitioned
     */
    fun applyTransition(component: ComponentView, x: Float, ratio: Float, 
        isSnapshot: Boolean
    )
    
    /**
     * Restores the component's default position and appearance.
     *
     * @param component The component to reset
     */
    fun reset(component: ComponentView)
    
    /**
     * Gets the duration of this transition.
     */
    fun getDuration(): Float
    
    /**
     * Gets the easing function for this transition.
     */
    fun getEasing(): (Float) -> Float
    
    /**
     * Whether the transition is interactive.
     */
    fun isInteractive(): Boolean = true
}
