package com.calbeza.gen6.ui

import android.graphics.Rect
import android.graphics.RectF
import com.calbeza.atozmenumodule.FraudProfilingNotifier

/**
 * Keeps bounds twice: pixelRect in scaled integer coordinates, and the RectF edges converted back
 * through divideByDensity. The constructor fills only pixelRect, so the RectF edges stay zero
 * until syncFromPixelRect runs.
 */
class ScaledRect(x: Float = 0f, y: Float = 0f, width: Float = 0f, height: Float = 0f) : RectF() {
    val pixelRect = Rect(
        FraudProfilingNotifier.scaleValue(ComponentView.Companion, x).toInt(),
        FraudProfilingNotifier.scaleValue(ComponentView.Companion, y).toInt(),
        FraudProfilingNotifier.scaleValue(ComponentView.Companion, x + width).toInt(),
        FraudProfilingNotifier.scaleValue(ComponentView.Companion, y + height).toInt())

    /**
     * Measures the RectF, so it reflects the last sync rather than pixelRect directly.
     */
    fun getScaledWidth(): Float {
        return width()
    }

    fun getScaledHeight(): Float {
        return height()
    }

    /**
     * Right and bottom are scaled from left + width and top + height, and each edge is truncated
     * to Int on its own. The RectF is then refreshed from the result.
     */
    fun setScaledBounds(left: Float, top: Float, width: Float, height: Float) {
        pixelRect.left = FraudProfilingNotifier.scaleValue(ComponentView.Companion, left).toInt()
        pixelRect.top = FraudProfilingNotifier.scaleValue(ComponentView.Companion, top).toInt()
        pixelRect.right = FraudProfilingNotifier.scaleValue(ComponentView.Companion, left + width).toInt()
        pixelRect.bottom = FraudProfilingNotifier.scaleValue(ComponentView.Companion, top + height).toInt()
        syncFromPixelRect()
    }

    fun syncFromPixelRect() {
        set(PixelConverter.divideByDensity(ComponentView.Companion, pixelRect.left.toFloat()),
            PixelConverter.divideByDensity(ComponentView.Companion, pixelRect.top.toFloat()),
            PixelConverter.divideByDensity(ComponentView.Companion, pixelRect.right.toFloat()),
            PixelConverter.divideByDensity(ComponentView.Companion, pixelRect.bottom.toFloat()))
    }
}
