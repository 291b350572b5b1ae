/*
 * A collapsible container whose content slides down from behind its button and back up.
 * setupContainer puts the content first among the children and parks it above the button after its
 * first layout. The height getter follows the content's bottom edge, so the view grows and shrinks
 * during the slide. When the open state changes, onChildrenUpdate tweens container.y between the
 * parked and open positions and calls animationComplete at the end.
 */
package com.calbeza.gen6.ui

import android.content.Context
import kotlin.math.floor

open class ExpandableContainer<buttonType: ComponentView, containerType: LayoutView>(context: Context) : CollapsibleContainer<buttonType, containerType>(context) {
    /**
     * The length of each open or close slide, in seconds.
     */
    var animationDuration: Float = 0.5f
    var animationComplete: (() -> Unit)? = null
    private var animator: Tween? = null

    final override fun setupContainer() {
        onContainerReady(container)
        insertChild(container, 0)
        containerInitialized = true
        // Start collapsed, with the container tucked behind the button
        container.postLayout = {
            container.y = -container.height + button.height
            container.postLayout = null
        }
    }

    override var height: Float
        get() {
            val result: Float
            // The view is as tall as the lower of the button's bottom and the container's bottom.
            // For example, y = -160 with a container height of 200 and a 48-high button gives
            // max(40, 48) = 48.
            if(containerInitialized) {
                val minHeight = container.y + container.height
                val buttonHeight = button.height
                result = if (minHeight > buttonHeight) minHeight else buttonHeight
            } else {
                result = button.height
            }
            // Writes back only on a change, so the stored height follows the slide without
            // assigning equal values.
            if(super.height != result){
                super.height = result
            }
            return result
        }
        set(value) {
            super.height = value
        }

    override fun onChildrenUpdate() {
        button.width = width

        if (openChanged) {
            // Cleared at once so that a later pass does not build another slide for the same
            // change.
            openChanged = false
            animator?.start()

            if (open) {
                // Made visible before the tween so that it shows while moving to sit just below
                // the button. Each frame floors y to whole pixels and calls onInvalidated.
                container.setVisible(true)
                animator = createTween(
                    from = {container.y},
                    set = {
                        container.y = floor(it)
                        onInvalidated()
                    },
                    to = {button.height},
                    seconds = animationDuration,
                    ease = ExponentialEasings.easeInOut
                ).apply {
                    onComplete {
                        animationComplete?.invoke()
                    }
                }
            }
            else {
                // Returns to the parked position. The container is hidden only in onComplete, so
                // it stays visible while it retracts.
                animator = createTween(
                    from = {container.y},
                    set = {
                        container.y = floor(it)
                        onInvalidated()
                    },
                    to = {-container.height + button.height},
                    seconds = animationDuration,
                    ease = ExponentialEasings.easeInOut
                ).apply {
                    onComplete {
                        container.setVisible(false)
                        animationComplete?.invoke()
                    }
                }
            }
        }
        // The width is synced only while open.
        if (open) container.width = width
    }
}
