/*
 * Keeps one rectangle in two forms. pixelRect holds integer bounds passed through
 * ComponentView.scaleValue, and the inherited RectF holds those integers read back through
 * divideByDensity. setScaledBounds writes pixels first and then syncs the float side. As a result,
 * getScaledWidth and getScaledHeight report sizes after toInt truncation.
 */
package com.calbeza.gen6.ui

import android.graphics.Rect
import android.graphics.RectF

/**
 * Constructor arguments fill only pixelRect. The RectF bounds stay zero until syncFromPixelRect
 * runs.
 */
class ScaledRect(x: Float = 0f, y: Float = 0f, width: Float = 0f, height: Float = 0f) : RectF() {
    val pixelRect = Rect(
        ComponentView.scaleValue(x).toInt(),
        ComponentView.scaleValue(y).toInt(),
        ComponentView.scaleValue(x + width).toInt(),
        ComponentView.scaleValue(y + height).toInt())

    fun getScaledWidth(): Float {
        return width()
    }

    fun getScaledHeight(): Float {
        return height()
    }

    fun setScaledBounds(left: Float, top: Float, width: Float, height: Float) {
        pixelRect.left = ComponentView.scaleValue(left).toInt()
        pixelRect.top = ComponentView.scaleValue(top).toInt()
        pixelRect.right = ComponentView.scaleValue(left + width).toInt()
        pixelRect.bottom = ComponentView.scaleValue(top + height).toInt()
        syncFromPixelRect()
    }

    /**
     * Right and bottom come from the pixel edges, so the float width is the truncated pixel width
     * converted back.
     */
    fun syncFromPixelRect() {
        set(ComponentView.divideByDensity(pixelRect.left.toFloat()),
            ComponentView.divideByDensity(pixelRect.top.toFloat()),
            ComponentView.divideByDensity(pixelRect.right.toFloat()),
            ComponentView.divideByDensity(pixelRect.bottom.toFloat()))
    }
}
