/*
 * Reuses ShapeCanvas objects: obtain takes the first pooled one, or makes a new one when the pool
 * is empty, and attaches the given Canvas; recycle detaches it and puts it back for reuse.
 */
package com.calbeza.gen6.ui

import android.graphics.Canvas

class GraphicsPool {

    companion object {
        /**
         * Starts with one ShapeCanvas, so the first obtain allocates nothing.
         */
        private val pool: ArrayList<ShapeCanvas> = arrayListOf(ShapeCanvas())

        fun obtain(context: Canvas): ShapeCanvas {
            return when {
                pool.size > 0 -> {
                    pool.removeAt(0).apply {
                        attachCanvas(context = context)
                    }
                }
                else -> {
                    ShapeCanvas().apply {
                        attachCanvas(context = context)
                    }
                }
            }
        }

        fun recycle(graphics: ShapeCanvas) {
            graphics.releaseCanvas()
            pool.add(graphics)
        }
    }

}
