/*
 * Fills its superview with one colour as an overlay kept out of layout, copying the parent's size
 * whenever children update; setting background redraws it.
 */
package com.calbeza.gen6.ui

import android.content.Context

/**
 * Overlay that fills its superview with the [background] colour.
 */
class DarkwashView(context: Context)
    : ComponentView(context) {
        var background = Color2(0, 0f)
            set(v) { field = v; markGraphicsInvalidated() }

        override fun onFirstAttach() {
            includeInLayout = false
        }

        override fun onChildrenUpdate() {
            // With no superview, the size stays unchanged and super.onChildrenUpdate is skipped.
            superview?.also { p ->
                width = p.width
                height = p.height
                super.onChildrenUpdate()
            }
        }

    override fun onDrawGraphics(srect: ScaledRect, g: ShapeCanvas) {
        g.fillRect(srect, background)
    }

    override fun onDetachedFromWindow() {
        this.layoutChildren()
        super.onDetachedFromWindow()
    }

    // Never positions the overlay above the top edge
    override fun setY(y: Float) {
        // The clamp runs later through post, so reading y right after this call still gives the
        // old value.
        post {
            if (y < 0f) super.setY(0f) else super.setY(y)
        }
    }

}
