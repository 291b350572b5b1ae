/*
 * Shares reusable Paint objects through one static list: obtain takes the oldest entry, and
 * recycle resets a Paint before putting it back.
 */
package com.calbeza.gen6.ui

import android.graphics.Paint

class PaintPool {

    companion object {
        private val pool = arrayListOf(Paint())

        fun obtain(): Paint = if(pool.isNotEmpty()) pool.removeAt(0) else Paint()

        fun recycle(paint: Paint) {
            paint.reset()
            pool.add(paint)
        }
    }
}
